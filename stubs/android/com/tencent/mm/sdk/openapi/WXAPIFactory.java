// Stand-in for the WeChat open SDK's WXAPIFactory and the IWXAPI it creates. It acts as WeChat would
// after the user confirms: sendReq starts the app's own callback activity with the answer in the
// intent extras, and handleIntent reads that answer back for the activity's IWXAPIEventHandler.
//  - SendAuth.Req: <package>.wxapi.WXEntryActivity gets a SendAuth.Resp, errCode 0, and a new code
//    for the device's one WeChat account: "code_<account>_<the request's state (or transaction)>",
//    the account derived from the app id, so each sign-in is the same WeChat user.
//  - SendMessageToWX.Req (share): the request is kept (getLastShareReq, for tests) and
//    WXEntryActivity gets a SendMessageToWX.Resp with errCode 0.
//  - PayReq: <package>.wxapi.WXPayEntryActivity gets a PayResp whose errCode is -2 (user cancelled,
//    unpaid) unless a test set another answer with setNextPayResult.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    /** API level of a WeChat that supports pay (the highest level the app checks). */
    private static final int SUPPORT_API = 570425345;

    private static int nextPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;
    private static SendMessageToWX.Req lastShareReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context, appId);
    }

    /** For tests: the errCode of the next pay answer only (0 = paid); afterwards it is -2 again. */
    public static void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    /** For tests: the last share request sent through any IWXAPI, or null. */
    public static SendMessageToWX.Req getLastShareReq() {
        return lastShareReq;
    }

    private static final class StandInApi implements IWXAPI {
        private final Context context;
        private final String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return SUPPORT_API;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof SendAuth.Req) {
                SendAuth.Req auth = (SendAuth.Req) req;
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.transaction = auth.transaction;
                resp.state = auth.state;
                resp.code = "code_" + Integer.toHexString(("wx-user:" + appId).hashCode()) + "_"
                        + (auth.state != null ? auth.state : auth.transaction);
                return deliver("WXEntryActivity", resp);
            } else if (req instanceof SendMessageToWX.Req) {
                lastShareReq = (SendMessageToWX.Req) req;
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.transaction = req.transaction;
                return deliver("WXEntryActivity", resp);
            } else if (req instanceof PayReq) {
                PayReq pay = (PayReq) req;
                PayResp resp = new PayResp();
                resp.errCode = nextPayResult;
                nextPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;
                resp.transaction = pay.transaction;
                resp.prepayId = pay.prepayId;
                resp.extData = pay.extData;
                return deliver("WXPayEntryActivity", resp);
            }
            return false;
        }

        /** Starts <package>.wxapi.<activity> with the answer, as WeChat does when it returns. */
        private boolean deliver(String activity, BaseResp resp) {
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi." + activity);
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null) {
                return false;
            }
            BaseResp resp;
            switch (extras.getInt("_wxapi_command_type", 0)) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    resp = new SendAuth.Resp(extras);
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    resp = new SendMessageToWX.Resp(extras);
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    resp = new PayResp(extras);
                    break;
                default:
                    return false;
            }
            handler.onResp(resp);
            return true;
        }
    }
}
