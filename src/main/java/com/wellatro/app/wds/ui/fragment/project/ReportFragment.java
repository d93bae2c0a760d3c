/*
 * Lets the user send a report with a typed reason. The report target arrives as a serialized
 * ReportInfo argument. On submit the trimmed reason must be non-empty; it is then set on the
 * ReportInfo, and the ReportInfo's params are posted to main/report. Success shows a confirmation
 * tip, a server failure shows its message, and a network error only hides the loader.
 */
package com.wellatro.app.wds.ui.fragment.project;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.request.ReportInfo;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

import java.util.HashMap;

public class ReportFragment extends BaseFragment implements View.OnClickListener {

    private CommonToolbar toolbar;

    private LinearLayout rootLayout;

    private EditText reasonInput;

    private TextView submitButton;

    private ReportInfo reportInfo;

    @Override
    protected void initView() {
        View rootView = getRootView();
        toolbar = (CommonToolbar) rootView.findViewById(R.id.toolbar);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.rootView);

        reasonInput = (EditText) rootView.findViewById(R.id.et_content);
        submitButton = (TextView) rootView.findViewById(R.id.tv_commit);
    }

    @Override
    protected void initData() {
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        if (getArguments() != null) {
            reportInfo = (ReportInfo) getArguments().getSerializable("report_info");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report_other;
    }

    /**
     * Only the submit button is handled, and an empty reason stops the submit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                if (isReasonValid()) {
                    submitReport();
                }
                break;
        }
    }

    private boolean isReasonValid() {
        String reason = reasonInput.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            // The input's hint is reused as the error text.
            DialogUtils.showTips(getActivity(), reasonInput.getHint().toString());
            return false;
        }

        return true;
    }

    /**
     * Without a report_info argument the click does nothing. The loader is shown after the request
     * is queued; the reply comes later and hides it.
     */
    private void submitReport() {
        if (reportInfo != null) {
            reportInfo.setReason(reasonInput.getText().toString().trim());
            HashMap<String, String> params = new HashMap<>();
            // The request sends a new map holding the ReportInfo params, which include the reason
            // set just above.
            params.putAll(reportInfo.getParams());

            sendRequest("main/report", params, new VolleyListener() {

                @Override
                public void onResponse(BaseInfo response) {
                    hideLoading();
                    if (response.isSuccess()) {
                        DialogUtils.showTips(getActivity(), getString(R.string.tips_report_success), true);
                    } else {
                        DialogUtils.getInstance();
                        DialogUtils.showTips(getActivity(), response.getMessage());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                }
            });
            showLoadingById(R.string.is_loading);
        }
    }
}
