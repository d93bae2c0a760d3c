/*
 * Shows a loading dialog from the dialog_paying layout with one image. The image id comes from the
 * newInstance arguments or from setLoadingImage. It is kept in loadingImageRes and applied to the
 * ImageView once onActivityCreated has looked the view up in the rootView that onCreateView
 * inflated.
 */
package com.wellatro.app.wds.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.app.wds.R;

public class LoadingDialog extends BaseDialogFragment {
    private View rootView;
    private int loadingImageRes;
    private ImageView imageView;
    private TextView detailView;

    public static LoadingDialog newInstance(int loadingImageRes) {
        Bundle bundle = new Bundle();
        LoadingDialog fragment = new LoadingDialog();
        bundle.putInt("loading_image", loadingImageRes);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Can be called before or after the view exists: the id is always stored, and the ImageView is
     * updated only if it has already been found.
     */
    public void setLoadingImage(int loadingImageRes) {
        this.loadingImageRes = loadingImageRes;
        if (imageView != null) {
            imageView.setImageResource(loadingImageRes);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageView = (ImageView) rootView.findViewById(R.id.iv);
        detailView = (TextView) rootView.findViewById(R.id.tv_detail);
        imageView.setImageResource(loadingImageRes);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The argument is read only while no id is set, so an id passed to setLoadingImage before
        // onCreate wins over the argument.
        if (loadingImageRes == 0 && args != null) {
            loadingImageRes = args.getInt("loading_image");
        }
        setStyle(STYLE_NORMAL, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_paying, null);
        return rootView;
    }
}
