/*
 * Collects a customer-service message made of text and optional photos, and submits it through
 * API_ACCOUNT.account_contact_service. Photos arrive through onRefresh as "icon_uri" extras and
 * are appended to imageList, which is shown in a horizontal RecyclerView with drag handling.
 * Pressing submit runs validateContent and then ImageUploader.uploadImages over imageList. Only
 * when the upload reports completion is the trimmed text joined with one <img> tag per valid image
 * URL and sent. initData attaches listeners to views that initView looks up, so initView must run
 * first.
 */
package com.wellatro.app.wds.ui.fragment.my;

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
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.project.ImageInfo;
import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.model.async.ImageUploader;
import com.wellatro.app.wds.model.recycler.ItemDragCallback;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.ui.adapter.project.ImageAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CustomerServiceFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView submitButton;
    private EditText contentEdit;
    private TextView tipsImageText;
    private TextView countText;
    private ItemTouchHelper itemTouchHelper;

    private String projectId;
    /**
     * Handed to ImageAdapter in initData. onRefresh adds entries to this list and then notifies
     * the adapter. The upload and the final message building both read it.
     */
    private List<ImageInfo> imageList = new ArrayList<ImageInfo>();
    private ImageAdapter adapter;
    private ResponseProjectList.ProjectItem projectItem;
    /**
     * Raw, untrimmed length of contentEdit, updated on every edit. validateContent compares it
     * against 6, so leading and trailing spaces count toward that minimum even though the
     * submitted text is trimmed.
     */
    private int contentLength = 0;
    /**
     * Keeps contentLength, the submit button and the "n/200" counter in step with the text after
     * each change.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int textLength = s.length();
            contentLength = s.length();
            if (textLength < 0) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
            // The counter shows the current length over a fixed 200. For example, 215 characters
            // gives "215/200".
            String value = String.format("%s/%s", textLength, "200");
            countText.setText(value);
            if (textLength > 200) {
                // highlight the count in red once the limit is exceeded
                SpannableStringBuilder builder = new SpannableStringBuilder(value);
                // Only the digits of the current length are coloured. For 215, ("" + 215).length()
                // is 3, so "215" turns red and "/200" keeps its normal colour.
                builder.setSpan(new ForegroundColorSpan(Color.RED), 0,
                        ("" + textLength).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                countText.setText(builder);
            } else {
                countText.setText(value);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private LinearLayoutManager layoutManager;
    /**
     * Callbacks from ImageAdapter. A delete re-checks whether the empty-list hint should show, and
     * an add opens the photo chooser for the hosting activity.
     */
    private ImageAdapter.ImageActionListener adapterListener = new ImageAdapter.ImageActionListener() {
        @Override
        public void onDeleteClick() {
            updateTipsVisibility();
        }

        @Override
        public void onAddClick() {
            ThirdPartyHelper.showPhotoChooser(getActivity(), true, 4, 3);
        }
    };

    @Override
    protected void onRefresh(int action, Bundle extras) {
        switch (action) {

            // Action 5 carries an "icon_uri" string. A missing value is ignored; otherwise the
            // parsed URI becomes a new ImageInfo at the end of the list.
            case 5:
                String piclUri = extras.getString("icon_uri");
                if (piclUri != null) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setPicUri(Uri.parse(piclUri));
                    imageList.add(imageInfo);
                    adapter.notifyDataSetChanged();
                    if (layoutManager != null) {
                        // Scrolls to the last index, getItemCount() - 1, so the photo just added
                        // is on screen. With one image that is position 0.
                        layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                    }
                    updateTipsVisibility();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds a DividerDecoration whose width comes from the recycler_divider_height dimension. A
     * null view is skipped. Each call adds another decoration, and RecyclerView sums their
     * offsets.
     */
    public void addDividerDecoration(RecyclerView view) {
        if (view != null) {
            int height = getResources().getDimensionPixelSize(R.dimen.recycler_divider_height);
            view.addItemDecoration(new DividerDecoration(height));
        }
    }

    @Override
    protected void initView() {
        View mainView = getRootView();
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        contentEdit = (EditText) mainView.findViewById(R.id.et_content);
        countText = (TextView) mainView.findViewById(R.id.tv_count);
        tipsImageText = (TextView) mainView.findViewById(R.id.tv_tips_image);
        submitButton = (TextView) mainView.findViewById(R.id.submit);
    }

    @Override
    protected void initData() {
        submitButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(textWatcher);
        adapter = new ImageAdapter(getActivity(), imageList);
        adapter.setListener(adapterListener);
        adapter.setShowCover(false);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        recyclerView.setLayoutManager(layoutManager);

        // While a finger is on the text box, parent views are told not to intercept touches, so
        // the box can scroll its own content. ACTION_UP lifts that request. Returning false still
        // lets the EditText handle the event itself.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        // Attaching the ItemTouchHelper routes drag gestures on the image row through
        // ItemDragCallback, which works on the same adapter.
        ItemDragCallback callback = new ItemDragCallback(adapter, 0);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void initListener() {
        // Arguments are optional. Without them, or without a "project_info" entry, projectItem and
        // projectId stay null.
        if (getArguments() != null) {
            projectItem = (ResponseProjectList.ProjectItem) getArguments().getSerializable(
                    "project_info");
            if (projectItem != null) {
                projectId = projectItem.getProjectId();
            }
        }
        addDividerDecoration(recyclerView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.customer_service_fragment;
    }

    /**
     * Hides the "add images" hint as soon as the list holds at least one entry, and shows it again
     * once the list is empty.
     */
    private void updateTipsVisibility() {
        if (imageList != null && imageList.size() > 0) {
            tipsImageText.setVisibility(View.GONE);
        } else {
            tipsImageText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts a gap of the given pixel width to the left of every item except the first. With spacing
     * 8, item 0 sits flush and items 1, 2 and so on each get an 8-pixel left offset.
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public DividerDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildPosition(view);
            if (itemPosition != 0) {
                outRect.left = spacing;
            }
        }
    }

    /**
     * Sends the request first and then shows the loading indicator; both response callbacks hide
     * it again. On success the activity is finished after the message is shown. On a server
     * failure the server's message is shown instead.
     */
    private void submitFeedback(String content) {
        API_ACCOUNT.account_contact_service(content, new VolleyListener() {

            @Override
            public void onResponse(BaseInfo baseInfo) {
                hideLoading();
                if (baseInfo.isSuccess()) {
                    DialogUtils.dismissLoading();
                    DialogUtils.showMessage(getActivity(),
                            getString(R.string.submit_success));
                    getActivity().finish();
                } else {
                    DialogUtils.dismissLoading();
                    DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
            }
        });
        showLoadingById(R.string.is_loading);
    }

    /**
     * Shows a message and returns false in two cases: when both the text and the image list are
     * empty, or when the text is under 6 characters. Because the second check ignores images,
     * photos alone are not enough. For example, "abcde" is rejected and "abcdef" passes.
     */
    public boolean validateContent() {
        boolean valid = true;
        if (TextUtils.isEmpty(contentEdit.getText().toString()) && imageList.size() == 0) {
            DialogUtils.dismissLoading();
            valid = false;
            DialogUtils.showMessage(getActivity(), getString(R.string.please_content));
        } else if (contentLength < 6) {
            DialogUtils.dismissLoading();
            valid = false;
            DialogUtils.showMessage(getActivity(),
                    getString(R.string.tips_content_short));
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (validateContent()) {
                    // onStep shows the loading indicator and onError hides it and shows the upload
                    // message. onComplete does not hide it, because submitFeedback's callbacks do.
                    ImageUploader.uploadImages(getActivity(), imageList, new ImageUploader.ImageUploadListener() {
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
                            // Builds the message body as the trimmed text followed by one <img
                            // src="..." /> tag per entry whose getIamgeUrl passes
                            // URLUtil.isValidUrl. Entries without a valid URL are skipped. With
                            // text "door broken" and two uploaded images, the body is the text
                            // followed by two tags.
                            StringBuilder builder = new StringBuilder(contentEdit.getText().toString().trim());
                            if (imageList != null && imageList.size() > 0) {
                                for (ImageInfo imageInfo : imageList) {
                                    if (imageInfo != null && URLUtil.isValidUrl(imageInfo.getIamgeUrl())) {
                                        builder.append("<img src=\""+imageInfo.getIamgeUrl()+"\" />");
                                    }
                                }
                            }

                            submitFeedback(builder.toString());
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

}
