// Stand-in for the WeChat open SDK's GetMessageFromWX: only its Resp type, which the app's
// ResponseBankList extends.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class GetMessageFromWX {

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX;
        }
    }
}
