/*
 * Composes a project update made of text and a horizontal row of images, and posts it for the
 * project passed in the arguments. Images enter selectedImages through onRefresh with tag 5, can
 * be dragged in the row and are removed through the adapter. The text watcher and the image
 * callbacks keep the submit button enabled only while there is text or at least one image.
 * Submitting first uploads the selected images through ImageUploader. Only when that upload
 * completes does it send the project id, the trimmed text and the serialized image list, and it
 * closes the activity once the success dialog's button is pressed.
 */
package com.wellatro.app.wds.ui.fragment.my.project;

import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.project.ImageInfo;
import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.recycler.ItemDragCallback;
import com.wellatro.app.wds.model.async.ImageUploader;
import com.wellatro.app.wds.ui.adapter.project.ImageAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SendUpdateFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private ImageAdapter imageAdapter;
    private EditText contentEdit;
    private TextView tvCount;
    private TextView tvTipsImage;
    private TextView submitButton;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Read from the project_info argument; only its id is used afterwards.
     */
    private ResponseProjectList.ProjectItem projectItem;
    /**
     * Stays null if no project argument is passed, and is sent as it stands.
     */
    private String projectId;
    /*************
     * DATA
     **********/
    private List<ImageInfo> selectedImages = new ArrayList<>();


    // section ################## methods of BaseFragment ##########


    @Override
    protected void onRefresh(int tag, Bundle data) {
        // Only tag 5 is handled. Its bundle must carry an icon_uri string; if that value is
        // missing, the event is ignored.
        if (5 == tag) {
            String imageUri = data.getString("icon_uri");
            if (imageUri != null) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setPicUri(Uri.parse(imageUri));
                selectedImages.add(imageInfo);
                imageAdapter.notifyDataSetChanged();

                if (linearLayoutManager != null) {
                    // Scrolls to the newly appended image, which is the last adapter position.
                    linearLayoutManager.scrollToPosition(imageAdapter.getItemCount() - 1);
                }
                // Refreshes the hint and the submit button now that an image exists.
                updateImageTips();
            }
        }
    }

    /**
     * Adds a gap before every image except the first, sized from recycler_divider_height.
     */
    public void addSpacing(RecyclerView recyclerView) {
        if (recyclerView != null) {
            int spacing = getResources().getDimensionPixelSize(R.dimen.recycler_divider_height);
            recyclerView.addItemDecoration(new ItemSpaceDecoration(spacing));
        }
    }

    @Override
    protected void initView() {
        View view = getRootView();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);


        contentEdit = (EditText) view.findViewById(R.id.et_content);
        tvCount = (TextView) view.findViewById(R.id.tv_count);
        tvTipsImage = (TextView) view.findViewById(R.id.tv_tips_image);
        submitButton = (TextView) view.findViewById(R.id.submit);
    }

    @Override
    protected void initData() {

        submitButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(contentWatcher);

        imageAdapter = new ImageAdapter(getActivity(), selectedImages);
        imageAdapter.setListener(imageActionListener);
        imageAdapter.setShowCover(false);

        recyclerView.setAdapter(imageAdapter);
        // Horizontal orientation lays the images out as one scrolling row.
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the text box, its parent is told not to intercept touches,
                // so the box can scroll its own content. The lock is released on ACTION_UP.
                // Returning false lets the EditText still handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        // Attaches the drag handling from ItemDragCallback to the image row.
        ItemTouchHelper.Callback dragCallback = new ItemDragCallback(imageAdapter, 0);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void initListener() {
        // Runs before any input, so the button starts disabled for an empty form.
        updateSubmitState();

        if (getArguments() != null) {
            projectItem = (ResponseProjectList.ProjectItem) getArguments().getSerializable("project_info");
            if (projectItem != null) {
                projectId = projectItem.getProjectId();
            }

        }

        addSpacing(recyclerView);
    }


    /**
     * 除第一项外，每项左侧留出间距（px）
     */
    public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public ItemSpaceDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Position 0 gets no left offset, so spacing appears only between images; three
            // images, for example, get two gaps.
            if (parent.getChildPosition(view) != 0) {
                outRect.left = spacing;
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.send_update_fragment;
    }


    /**
     * 是否有需要提交的内容
     */
    public boolean hasContent() {
        // True when the trimmed text is non-empty or at least one image is selected.
        // Whitespace-only text with no images counts as empty.
        String content = contentEdit.getText().toString().trim();
        if (!(TextUtils.isEmpty(content) && selectedImages.size() == 0)) {
            return true;
        }
        return false;
    }

    public void updateSubmitState() {
        if (hasContent()) {
            this.submitButton.setEnabled(true);
        } else {
            this.submitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.submit:
                // Images are uploaded before the update is posted. The update request is sent only
                // from onComplete, so an upload error stops the submission after its message is
                // shown.
                ImageUploader.uploadImages(getActivity(), selectedImages, new ImageUploader.ImageUploadListener() {
                    @Override
                    public void onStep() {
                        showLoadingById(R.string.is_loading);
                    }

                    @Override
                    public void onError(String msg) {
                        hideLoading();
                        DialogUtils.showMessage(getActivity(), msg);
                    }

                    @Override
                    public void onComplete() {
                        // The text is re-read and trimmed at completion time, and the images are
                        // serialized with ImageInfo.toString.
                        submitUpdate(projectId,contentEdit.getText().toString().trim(), ImageInfo.toString(selectedImages));
                    }
                });
                break;

        }
    }


    /**
     * Shows the loading indicator after issuing the request and hides it on either outcome. A
     * server failure shows its message and keeps the form; success shows a dialog whose button
     * closes the activity.
     */
    private void submitUpdate(String projectId, String content, String images) {
        API_ACCOUNT.account_submit_update(projectId, content, images, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseInfo info) {
                hideLoading();
                if (!info.isSuccess()) {
                    DialogUtils.getInstance().showMessage(getActivity(), info.getMessage());
                } else {
                    DialogUtils.getInstance().showMessage(getActivity(), getString(R.string.submit_success), new DialogCallback() {
                        @Override
                        public void onButtonClick(int index) {
                            getActivity().finish();
                        }
                    });

                }
            }
        });

        showLoadingById(R.string.is_loading);

    }

    // section ################## handle events ##########

    private TextWatcher contentWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The submit state is re-checked on every keystroke, so clearing the text disables the
            // button when no image is selected.
            updateSubmitState();

            // The counter shows the length against a limit of 800 but does not block longer input.
            int max = 800;
            int len = s.length();
            String countStr = String.format("%s/%s", len, max + "");
            tvCount.setText(countStr);

            // Past the limit, only the digits of the current length are painted red. For 812
            // characters the text is 812/800, and the span covers indexes 0 to 3.
            if (len > max) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(countStr);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, (len + "").length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvCount.setText(spannableStringBuilder);
            } else {
                tvCount.setText(countStr);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    private ImageAdapter.ImageActionListener imageActionListener = new ImageAdapter.ImageActionListener() {
        @Override
        public void onAddClick() {
            ThirdPartyHelper.showPhotoChooser(getActivity(), false, 4, 3);
        }

        @Override
        public void onDeleteClick() {
            // Deletion itself happens in the adapter; this only refreshes the hint and the button
            // state.
            updateImageTips();
        }
    };

    private void updateImageTips() {
        updateSubmitState();

        // The image hint is visible only while no image is selected.
        if (selectedImages!=null&&selectedImages.size() > 0) {
            tvTipsImage.setVisibility(View.GONE);
        } else {
            tvTipsImage.setVisibility(View.VISIBLE);
        }
    }

}
