/*
 * Edits the personal introduction. The field is prefilled from the cached user_content with the
 * cursor at the end, and a counter shows its length against a limit of 100. The toolbar's right
 * button sends the text to user/update_person_info. countWatcher updates the counter on every
 * change and cuts text longer than 100 characters. On success the cached UserInfo is updated and a
 * default refresh broadcast is sent; onRefresh with request code 2 closes the hosting activity.
 */
package com.wellatro.app.wds.ui.fragment.my.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.userinfo.UserInfo;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

import java.util.HashMap;

/**
 * 修改个人介绍
 */
public class SignFragment extends BaseFragment implements View.OnClickListener {

    private CommonToolbar toolbar;
    private EditText signEdit;
    private Button rightButton;
    private TextView countText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_sign;
    }

    @Override
    public void onRefresh(int requestCode, Bundle data) {
        switch (requestCode) {
            case 2:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    protected void initView() {
        View view = getRootView();
        toolbar = (CommonToolbar) view.findViewById(R.id.toolbar);
        signEdit = (EditText) view.findViewById(R.id.edit_input);
        countText = (TextView) view.findViewById(R.id.tv_count);
        rightButton = toolbar.getBtnRight();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // The watcher is attached before the setText below, so the prefilled text also sets the
        // counter.
        signEdit.addTextChangedListener(countWatcher);
        signEdit.setHint(R.string.hint_input_sign);
        if(rightButton!=null) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
        }
        UserInfo item = AppCache.getUserInfo();
        if (item != null) {
            signEdit.setText(item.getUser_content());
            signEdit.setSelection(signEdit.getText().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_right:
                if(checkSign()) {
                    // The untrimmed text is sent, while checkSign measured the trimmed text.
                    updateSign(signEdit.getText().toString());
                }
                break;
            case R.id.btn_clear:
                // Clearing fires the watcher, which resets the counter to 0/100.
                signEdit.setText("");
                break;
        }
    }

    private boolean checkSign() {
        boolean result = false;
        // Length is measured after trim, so leading and trailing spaces do not count toward the
        // limit of 100; above the limit a tip is shown and false is returned.
        String signss = signEdit.getText().toString().trim();
        int len = signss.length();
        if (len > 100) {
            DialogUtils.showTips(getActivity(), getString(R.string.toast_sign));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * The signature string captured here is what goes into the cache, not whatever the field holds
     * when the reply arrives.
     */
    private void updateSign(final String signature) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_content", signature);
        sendRequest("user/update_person_info", params, new VolleyListener() {
            @Override
            public void onResponse(BaseInfo result) {
                dismissLoading();
                if (!result.isSuccess()) {
                    DialogUtils.getInstance();
                    DialogUtils.showTips(getActivity(), result.getMessage());
                } else {
                    // The cache and the broadcast change only after the server accepts, and only
                    // when a user is cached.
                    if (AppCache.getUserInfo() != null) {
                        AppCache.getUserInfo()
                                .setUser_content(signature);
                        RefreshBroadcaster.sendDefaultRefresh(getActivity());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                // Network errors show a generic edit-failed tip.
                DialogUtils.showTips(getActivity(), getString(R.string.tips_edit_fail));
            }
        });
        showLoadingById(R.string.is_loading);
    }

    private TextWatcher countWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            int length = sequence.length();
            // The counter reads length/100, e.g. 42/100.
            String countStr = String.format("%s/%s",length,"100");
            countText.setText(countStr);
            if(length>100){
                SpannableStringBuilder spannable = new SpannableStringBuilder(countStr);
                ForegroundColorSpan fontColorSpan = new ForegroundColorSpan(Color.RED);
                // Above the limit only the digits of the length turn red: for 105 the span covers
                // characters 0 to 3 of 105/100.
                spannable.setSpan(fontColorSpan, 0, ("" + length).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                countText.setText(spannable);
            }else {
                countText.setText(countStr);
            }
            if(length>100){
                // The text is then cut to its first 100 characters with the cursor at the end.
                // This setText runs onTextChanged again with length 100, which redraws the counter
                // as an uncoloured 100/100.
                signEdit.setText(sequence.subSequence(0,100));
                signEdit.setSelection(100);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
