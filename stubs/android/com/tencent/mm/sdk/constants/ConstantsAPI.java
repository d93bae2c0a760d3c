// Stand-in for the WeChat open SDK's ConstantsAPI: the command types that BaseReq/BaseResp.getType()
// report, so a wxapi callback activity can tell a login answer from a share or pay answer.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_GETMESSAGE_FROM_WX = 3;
    int COMMAND_PAY_BY_WX = 5;
}
