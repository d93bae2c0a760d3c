/*
 * Fetches a score through API_ACCOUNT.main_zhima_score, using the ZhimaScoreRequest read from the
 * zhima_score_request argument, and dismisses itself when the request ends. If a score comes back,
 * it marks the cached user's status true and opens the score screen; otherwise it shows a message.
 * The ScoreCallback set through setListener receives onRequestStart once the call is queued,
 * onRequestEnd when handling finishes, and onScoreSuccess after a score screen opens.
 */
package com.wellatro.app.wds.ui.fragment.my.auth;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.request.ZhimaScoreRequest;
import com.wellatro.app.wds.bean.response.ResponseZhimaScore;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;

public class ZhimaScoreDialog extends DialogFragment{
    private ZhimaScoreRequest request;
    /**
     * Every call on the listener is null-checked. It must be set before onActivityCreated to
     * receive onRequestStart.
     */
    private ScoreCallback listener;

    public void setListener(ScoreCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a request, the dialog dismisses at once and no callback fires.
        if (getArguments() != null) {
            request = (ZhimaScoreRequest) getArguments().getSerializable("zhima_score_request");
        }
        if (request != null) {
            requestScore();
        } else {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_search_zhima_score, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = window.getAttributes();
                // A zero dimAmount leaves the screen behind undimmed. This is done in onStart,
                // when the dialog's window exists.
                params.dimAmount = 0f;
                window.setAttributes(params);
            }
        }
    }

    /** 请求芝麻分 */
    private void requestScore() {
        // Network errors and an unparseable success body are reported only when the type is not
        // "1" (case-insensitive). For example, a network error on type "1" is silent, while on
        // type "2" it shows network_error.
        final boolean showError = request != null && !"1".equalsIgnoreCase(request.getType());
        API_ACCOUNT.main_zhima_score(request, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (showError) DialogUtils.showDialog(getActivity(), R.string.network_error);
                if (listener != null) listener.onRequestEnd();
                dismiss();
            }
            @Override
            public void onResponse(BaseInfo baseInfo) {
                if (baseInfo.isSuccess()) {
                    ResponseZhimaScore score = ResponseZhimaScore.parse(baseInfo.getData());
                    if (score != null) {
                        // A non-empty score string means success, and TextHelper.parseIntOrZero
                        // converts it to the int passed to the score screen.
                        if (!TextUtils.isEmpty(score.getZm_score())) {  // 成功
                            // Caches the successful status on the user profile before navigating.
                            AppCache.getUserInfo().setZhima_auth_status("true");  // 缓存状态
                            Navigator.openZhimaScore(getActivity(), TextHelper.parseIntOrZero(score.getZm_score()));
                            if (listener != null) listener.onScoreSuccess();
                        } else {
                            // Auth failure for the logged-in user's own id: the status is cached
                            // as false, onRequestEnd fires now, and the method returns so the
                            // dialog stays until the message is acknowledged. The click opens that
                            // user's score screen, dismisses, and reports onScoreSuccess, which
                            // lets ZhimaAuthFragment's callback finish its activity.
                            if (score.isAuthFailed() && AppCache.isLogin() && AppCache.getUserInfo().isSameUser(request.getTo_user_id())) {
                                if (AppCache.getUserInfo() != null) AppCache.getUserInfo().setZhima_auth_status("false");
                                if (listener != null) listener.onRequestEnd();
                                DialogUtils.showDialog(getActivity(), score.getError_message(), new DialogCallback() {
                                    @Override
                                    public void onClick(int flag) {
                                        Navigator.openZhimaScoreUser(getActivity(), true, request.getTo_user_id());
                                        dismiss();
                                        if (listener != null) listener.onScoreSuccess();
                                    }
                                });
                                return;
                            } else if (score.isErrorParams()) { // 芝麻参数非法
                                String errorMsg = score.getError_message();
                                if (TextUtils.isEmpty(errorMsg)) errorMsg = getString(R.string.tips_search_zhima_score_failed);
                                DialogUtils.showDialog(getActivity(), errorMsg);
                            } else {  // 请求芝麻分失败
                                String errorMsg = score.getError_message();
                                if (TextUtils.isEmpty(errorMsg)) errorMsg = getString(R.string.tips_search_zhima_score_failed);
                                DialogUtils.showDialog(getActivity(), errorMsg);
                            }
                        }
                    } else if (showError) {
                        DialogUtils.showDialog(getActivity(), getString(R.string.tips_search_zhima_score_failed));
                    }
                } else {
                    // A failed response shows its message even for type "1", unlike network
                    // errors.
                    DialogUtils.showDialog(getActivity(), baseInfo.getMessage());
                }
                // Every path except the early return ends here, so onRequestEnd fires once and the
                // dialog closes.
                if (listener != null) listener.onRequestEnd();
                dismiss();
            }
        });
        // Fires after the call is queued, and onRequestEnd later removes whatever loading UI the
        // listener shows.
        if (listener != null) listener.onRequestStart();
    }

    public interface ScoreCallback {
        void onRequestStart();
        void onRequestEnd();
        void onScoreSuccess();
    }
}
