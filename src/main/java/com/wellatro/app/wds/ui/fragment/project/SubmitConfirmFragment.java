/*
 * Lets a user confirm a project: they pick a relationship in a selector dialog, type some content,
 * and send both to the account API. The host must call setSupportFlag, setConfirmFlag and
 * setProjectId before initListener runs, because initListener reads them. It uses them to choose
 * which of three layouts is shown (the submit form, the confirmed details, or the not-a-supporter
 * prompt) and to load any saved confirmation. A successful submit switches to the confirmed layout
 * and fills it from the local selection. It then posts an IfConfirmEvent and calls the
 * OnSubmitSuccessListener once the success dialog's button is pressed.
 */
package com.wellatro.app.wds.ui.fragment.project;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.project.ConfirmDataInfo;
import com.wellatro.app.wds.bean.selector.SelectorItem;
import com.wellatro.app.wds.model.event.IfConfirmEvent;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.EventUtils;
import com.wellatro.app.wds.ui.dialog.SelectorDialog;
import com.wellatro.app.wds.ui.fragment.BaseFragment;

public class SubmitConfirmFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 标志是否支持
     */
    private String supportFlag;
    /**
     * 标志是否确认
     */
    private String confirmFlag;
    /**
     * Passed to both account_get_confirm and account_submit_confirm; it is read in initListener,
     * so it must be set first.
     */
    private String projectId;
    /**
     * 提交成功的回调监听
     */
    private OnSubmitSuccessListener listener;
    /**
     * 提交界面
     */
    private RelativeLayout submitLayout;
    /**
     * 未支持的界面
     */
    private LinearLayout noConfirmLayout;
    /**
     * 已经确认界面
     */
    private RelativeLayout confirmLayout;
    /**
     * 点击关系的控件
     */
    private TextView relationText;
    /**
     * Only the trimmed text is validated and submitted, so text made only of whitespace counts as
     * empty.
     */
    private EditText contentInput;
    /**
     * Shows the live character count against 80, updated by textWatcher.
     */
    private TextView countText;
    /**
     * Enabled by updateSubmitState whenever the relation or the content is non-empty.
     */
    private TextView submitButton;

    /**
     * Read-only views in the confirmed layout, filled either by loadConfirmInfo from the server or
     * by a successful submit.
     */
    private TextView confirmRelationText;
    private TextView confirmContentText;
    /**
     * 未支持界面支持按钮
     */
    private TextView supportButton;
    /**
     * 选中的关系
     */
    private SelectorItem selectedRelation;

    /**
     * The other methods use these fields without null checks, so every lookup here must succeed
     * against submit_confirm_fragment.
     */
    @Override
    protected void initView() {
        relationText = findView(R.id.relation);
        contentInput = findView(R.id.et_content);
        countText = findView(R.id.tv_count);
        submitButton = findView(R.id.submit);
        submitLayout = findView(R.id.submit_layout);
        noConfirmLayout = findView(R.id.no_confirm_layout);
        supportButton = findView(R.id.support_btn);
        confirmLayout = findView(R.id.confirm_layout);
        confirmRelationText = findView(R.id.confirm_relation);
        confirmContentText = findView(R.id.confirm_content);
    }

    @Override
    protected void initData() {
        relationText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);
    }

    /**
     * Only the exact string "1" makes isSupporter true; null or any other value leads to the
     * not-supporter layout.
     */
    public void setSupportFlag(String supportFlag) {
        this.supportFlag = supportFlag;
    }

    /**
     * Example: supportFlag "1" with confirmFlag "0" shows only the submit form; supportFlag "1"
     * with confirmFlag "1" shows only the confirmed layout; any other supportFlag shows only
     * noConfirmLayout.
     */
    @Override
    protected void initListener() {
        if (isSupporter()) {
            if (isConfirmed()) {//根据参数判断展示状态
                submitLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.VISIBLE);
                noConfirmLayout.setVisibility(View.GONE);
            } else {
                submitLayout.setVisibility(View.VISIBLE);
                confirmLayout.setVisibility(View.GONE);
                noConfirmLayout.setVisibility(View.GONE);
            }
        } else {
            submitLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
            noConfirmLayout.setVisibility(View.VISIBLE);
        }
        // Sets the button state before the watcher is attached, because the watcher only reacts to
        // later edits.
        updateSubmitState();
        contentInput.addTextChangedListener(textWatcher);
        contentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Masking with ACTION_MASK strips the pointer-index bits, so ACTION_UP matches for
                // any pointer.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        // Allow the touch request for parent scroll on touch of child view
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                }
                // Returning false leaves the touch unconsumed, so the EditText still handles
                // focus, cursor and its own scrolling.
                return false;
            }
        });
        // Runs whatever the flags are; the results only fill views inside confirmLayout.
        loadConfirmInfo(projectId);
    }

    public void setConfirmFlag(String confirmFlag) {
        this.confirmFlag = confirmFlag;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.submit_confirm_fragment;
    }
    //是支持者
    public boolean isSupporter() {
        // The literal is on the left, so a null flag yields false instead of throwing.
        return "1".equals(supportFlag);
    }

    /**
     * 是否已经确认
     */
    public boolean isConfirmed() {
        return "1".equals(confirmFlag);
    }

    /**
     * 验证输入内容
     *
     * @return 验证通过为true
     */
    public boolean validateInput() {
        boolean ret = false;
        if (TextUtils.isEmpty(relationText.getText())) {
            DialogUtils.getInstance();
            DialogUtils.showTips(getActivity(), getString(R.string.confirm_people_text));
        } else if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
            DialogUtils.getInstance();
            DialogUtils.showTips(getActivity(), getString(R.string.confirm_content_judge));
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * 是否有输入了的内容
     *
     * @return true 为有输入的内容
     */
    public boolean hasContent() {
        // Either field alone is enough, unlike validateInput, which needs both; an enabled button
        // can still lead to a validation tip.
        return !TextUtils.isEmpty(contentInput.getText().toString().trim()) || !TextUtils.isEmpty(relationText.getText().toString());
    }

    public void updateSubmitState() {
        if (hasContent()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relation:
                // The choices come from the given API path, with the current selection
                // preselected; the chosen item goes through setRelation.
                SelectorDialog.showApi(getChildFragmentManager(), "main/reference_relationship_list", selectedRelation, new SelectorDialog.SelectorListener() {
                    @Override
                    public void onSelected(SelectorItem item) {
                        setRelation(item);
                    }
                });
                break;
            case R.id.submit:
                if (validateInput()) {
                    // Sends the relation's key rather than its displayed title, together with the
                    // trimmed content.
                    submitConfirm(projectId, selectedRelation.getKey(), contentInput.getText().toString().trim());
                }
                break;
            case R.id.support_btn://游客支持按钮点击
                // The support button on the not-supporter layout only closes the host activity.
                getActivity().finish();
                break;
        }
    }

    /**
     * A null pick is ignored, so the earlier selection and its label stay.
     */
    private void setRelation(SelectorItem relationObject) {
        if (relationObject != null) {
            selectedRelation = relationObject;
            relationText.setText(relationObject.getTitle());
            updateSubmitState();
        }
    }

    /**
     * The request is queued before the loading indicator is shown; both callbacks hide it, and a
     * VolleyError does nothing more.
     */
    private void submitConfirm(String project_id, String relationship, final String content) {
        API_ACCOUNT.account_submit_confirm(project_id, relationship, content, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                hideLoading();
                if (!baseInfo.isSuccess()) {
                    DialogUtils.getInstance();
                    DialogUtils.showTips(getActivity(), baseInfo.getMessage());
                } else {
                    submitLayout.setVisibility(View.GONE);
                    confirmLayout.setVisibility(View.VISIBLE);
                    noConfirmLayout.setVisibility(View.GONE);
                    //设置确认信息
                    confirmRelationText.setText(selectedRelation.getTitle());
                    confirmRelationText.setTextColor(ContextCompat.getColor(getContext(), R.color.line_border));
                    confirmContentText.setText(content);
                    IfConfirmEvent event = new IfConfirmEvent();
                    // "1" matches the value that isConfirmed treats as confirmed, so event
                    // subscribers can mark the project as confirmed.
                    event.setIf_confirm("1");
                    EventUtils.INSTANCE.sendEvent(event);
                    confirmContentText.setTextColor(ContextCompat.getColor(getContext(), R.color.line_border));
                    DialogUtils.getInstance();
                    DialogUtils.showMessage(getActivity(), getString(R.string.submit_success), new DialogCallback() {
                        @Override
                        public void onButtonClick(int btntyp) {
                            //提交成功回调
                            if (listener != null) {
                                // Called whatever button type the dialog reports, and only after
                                // the user dismisses it.
                                listener.onSubmitSuccess();
                            }
                        }
                    });
                }
            }
        });
        showLoadingById(R.string.is_submit);
    }

    /**
     * Fetches any saved confirmation and, if ConfirmDataInfo parses to non-null, shows its
     * relationship text and content in the confirmed views.
     */
    private void loadConfirmInfo(String project_id) {
        API_ACCOUNT.account_get_confirm(project_id, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                hideLoading();
                if (!baseInfo.isSuccess()) {
                    DialogUtils.getInstance();
                    DialogUtils.showTips(getActivity(), baseInfo.getMessage());
                } else {
                    ConfirmDataInfo confirmDataInfo = ConfirmDataInfo.parseObject(baseInfo.getData());
                    if (confirmDataInfo != null) {
                        confirmRelationText.setText(confirmDataInfo.getMy_reference().getRelationship_text());
                        confirmRelationText.setTextColor(ContextCompat.getColor(getContext(), R.color.line_border));
                        confirmContentText.setText(confirmDataInfo.getMy_reference().getContent());
                        confirmContentText.setTextColor(ContextCompat.getColor(getContext(), R.color.line_border));
                    }
                }
            }
        });
        // Reuses the is_submit string as the loading text for this read.
        showLoadingById(R.string.is_submit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setListener(OnSubmitSuccessListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to react after a submission succeeds and its success dialog is
     * dismissed.
     */
    public interface OnSubmitSuccessListener {
        void onSubmitSuccess();
    }

    /**
     * Keeps the submit button state and the counter in step with every edit of contentInput.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
            // Counts all characters, including whitespace, although validation uses the trimmed
            // text.
            int len = s.length();
            String countString = String.format("%s/%s", len, "80");
            countText.setText(countString);
            // The watcher does not cut the text; it only colors the count. Example: 85 characters
            // gives "85/80", and the span from 0 to 2 turns "85" red while "/80" stays normal.
            if (len > 80) {
                SpannableStringBuilder style = new SpannableStringBuilder(countString);
                style.setSpan(new ForegroundColorSpan(Color.RED), 0, ("" + len).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                countText.setText(style);
            } else {
                countText.setText(countString);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
