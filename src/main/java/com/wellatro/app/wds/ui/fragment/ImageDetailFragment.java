/*
 * Shows one image, loaded from the URL passed as the "url" argument, and can save it to storage on
 * request. onCreate reads the URL, onCreateView builds the views and an ImageViewAttacher whose
 * tap closes the host activity, and onActivityCreated starts the load once those views exist. The
 * load listener shows the progress bar, reports failures by toast and updates the attacher when
 * the image arrives. saveImage loads the bitmap again through ImageLoaderUtils and keeps it in a
 * field that onDestroy recycles.
 */
package com.wellatro.app.wds.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.third.upload.PhotoHelper;
import com.wellatro.app.wds.model.utils.ImageLoaderUtils;
import com.wellatro.app.wds.model.utils.ToastUtils;
import com.wellatro.app.wds.ui.view.image.ImageViewAttacher;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageDetailFragment extends Fragment {

    /**
     * Null when the fragment has no arguments; it is then handed to the loader as it is.
     */
    private String imageUrl;
    private ImageView imageView;
    private ProgressBar progressBar;
    private ImageViewAttacher imageViewAttacher;
    /**
     * Set only by saveImage and held so onDestroy can recycle it.
     */
    private Bitmap bitmap;

    /**
     * Loads synchronously through loadBitmap, so it blocks its caller until the bitmap is ready or
     * null. A null result shows the failure toast and saves nothing. getString reads the
     * fragment's resources, so the fragment must be attached when this is called.
     */
    public void saveImage() {
        bitmap = ImageLoaderUtils.getInstance().loadBitmap(imageUrl);
        if (bitmap != null) {
            PhotoHelper.saveBitmap(App.getInstance(), bitmap);
            Toast.makeText(App.getInstance(), getString(R.string.tips_image_save_success), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(App.getInstance(), getString(R.string.tips_image_save_failed), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so imageView and progressBar are already set when the
        // callbacks fire. default_banner is the placeholder drawable.
        ImageLoaderUtils.getInstance().displayImageWithListener(imageUrl, imageView, R.drawable.default_banner,
                false, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        String message = null;
                        // Each handled FailReason type picks its own string. A type with no case
                        // leaves message null.
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = App.getInstance().getString(R.string.image_error1);
                                break;
                            case DECODING_ERROR:
                                message = App.getInstance().getString(R.string.image_error2);
                                break;
                            case NETWORK_DENIED:
                                message = App.getInstance().getString(R.string.image_error3);
                                break;
                            case OUT_OF_MEMORY:
                                message = App.getInstance().getString(R.string.image_error4);
                                break;
                            case UNKNOWN:
                                message = App.getInstance().getString(R.string.image_error5);
                                break;
                        }
                        // The progress bar is hidden only after the toast, and on every failure
                        // path.
                        ToastUtils.showTextToast(App.getInstance(), message);

                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                        // The attacher was created in onCreateView before the real image was set,
                        // so it is told here that the image has changed.
                        imageViewAttacher.update();
                    }

                    // A cancelled load leaves the progress bar as it was.
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.image);

        // The attacher wraps the same imageView that the loader later fills.
        imageViewAttacher = new ImageViewAttacher(imageView);
        imageViewAttacher.setOnPhotoTapListener(new ImageViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // getActivity() is null once the fragment is detached, so the tap does nothing
                // then. The exit animation is center_out, with no enter animation.
                if (getActivity() != null) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, R.anim.center_out);
                }
            }
        });
        progressBar = (ProgressBar) v.findViewById(R.id.loading_image);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a bitmap loaded by saveImage is recycled. The field is then cleared so it is not
        // used again.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

}
