/*
 * Shows a loading dialog whose text can be set before or after its view exists. setMessage always
 * stores the text but applies it only once messageView is found in onActivityCreated. onCreateView
 * substitutes the default loading string when nothing was set, and onResume reapplies the stored
 * text.
 */
package com.wellatro.app.wds.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.app.wds.R;

public class LoadingDialogFragment extends BaseDialogFragment {

    private View rootView;
    private TextView messageView;
    private String message;

    /**
     * Before onActivityCreated messageView is null, so the text is only kept for later.
     */
    public void setMessage(String msg) {
        message = msg;
        if (messageView != null) {
            messageView.setText(msg);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        messageView = (TextView) rootView.findViewById(R.id.tv_detail);

        setMessage(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_loading, null);
        // Falls back to the default loading text when no message was set before the view was
        // created.
        if (message == null) {
            message = getString(R.string.is_loading);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setMessage(message);
    }

}
