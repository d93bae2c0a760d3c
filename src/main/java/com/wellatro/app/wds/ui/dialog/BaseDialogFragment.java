/*
 * Gives its dialog subclasses request handling and loading feedback tied to their lifecycle.
 * sendRequest tags each Volley request with tag, and onDestroyView cancels everything under that
 * tag, so responses for a torn-down view are dropped. Loading messages are forwarded to the host
 * activity only when it is a CommonBaseActivity that is not finishing.
 */
package com.wellatro.app.wds.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.StringRequest;
import com.wellatro.app.wds.api.HttpVolleyProvider;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.ui.activity.CommonBaseActivity;

import java.util.HashMap;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Requests are grouped under this value; onCreateView here replaces it with the runtime
     * subclass's simple name.
     */
    public String tag = "BaseDialogFragment";

    public void cancelRequests() {
        HttpVolleyProvider.cancelAllRequest(tag);
    }

    public void showLoading(int messageId) {
        showLoadingMessage(getString(messageId));
    }

    public void sendRequest(String url, HashMap<String, String> params, VolleyListener volleyListener) {
        StringRequest stringRequest = HttpVolleyProvider.getInstance().getResquest(url, params, volleyListener);
        stringRequest.setTag(tag);
        HttpVolleyProvider.addRequest(stringRequest);
    }

    public void hideLoading() {
        if (getActivity() instanceof CommonBaseActivity && !getActivity().isFinishing()) {
            ((CommonBaseActivity) getActivity()).hideLoading();
        }
    }

    public void showLoadingMessage(String msg) {
        if (getActivity() instanceof CommonBaseActivity && !getActivity().isFinishing()) {
            ((CommonBaseActivity) getActivity()).showLoading(msg);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tag = getClass().getSimpleName();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelRequests();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        if (isAdded()) {
            ft.show(this);
        } else {
            ft.add(this, tag);
        }
        ft.commitAllowingStateLoss();
    }
}
