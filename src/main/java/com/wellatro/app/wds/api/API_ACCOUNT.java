/*
 * Wraps single server calls as static methods, each building a string parameter map and passing it
 * to sendRequest with one endpoint path from API. Methods without a tag argument send under the
 * inherited TAG, so cancelAllRequest() reaches them, while the rest take a caller tag so they can
 * be cancelled separately. Because sendRequest drops null, empty and "null" values, a null
 * argument is left out of the request rather than sent. List calls page with a fixed size of 10
 * through getPageIndex, and calls that take a request bean merge its getParams() map into the map
 * being built.
 */
package com.wellatro.app.wds.api;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.bean.ProjectType;
import com.wellatro.app.wds.bean.request.RecipientsInfo;
import com.wellatro.app.wds.bean.request.WithdrawAccountInfo;
import com.wellatro.app.wds.bean.request.ZhimaScoreRequest;
import com.wellatro.app.wds.model.utils.AppUtils;
import com.wellatro.app.wds.model.utils.MobileUtils;

import java.util.HashMap;

/**
 * Extends API to reach its constants and static helpers without qualification; it has no instance
 * members.
 */
public class API_ACCOUNT extends API {

    static {
        // Gives TAG the same value API's own static block sets, "API", so calls made from either
        // class share one default tag.
        TAG = API.class.getSimpleName();
    }

    /**
     * 获取确认信息
     *
     * @param proId
     * @param listener
     */
    public static void account_get_confirm(String proId, VolleyListener listener) {
        // A null or blank proId leaves the map empty after filtering, so the request goes out with
        // no pro_id at all.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pro_id", proId);
        sendRequest(GET_SUBMIT_CONFIRM_URL, map, listener);
    }

    /**
     * 提交确认信息
     *
     * @param proId
     * @param relationType
     * @param content
     * @param listener
     */
    public static void account_submit_confirm(String proId, String relationType, String content, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pro_id", proId);
        map.put("relation_type", relationType);
        map.put("content", content);
        sendRequest(SUBMIT_CONFIRM_URL, map, listener);
    }

    /**
     * 发起实名认证提交
     *
     * @param realname
     * @param type
     * @param credential
     * @param frontSide
     * @param backSide
     * @param listener
     */
    public static void account_submit_realName(String realname, String type, String credential,
                                               String frontSide, String backSide, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("realname", realname);
        map.put("type", type);
        map.put("credential", credential);
        map.put("front_side", frontSide);
        map.put("back_side", backSide);
        sendRequest(REAL_NAME_URL, map, listener);
    }

    /**
     * 文章提交
     *
     * @param proId
     * @param content
     * @param updatePicStr
     * @param listener
     */
    public static void account_submit_update(String proId, String content, String updatePicStr, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pro_id", proId);
        map.put("content", content);
        map.put("update_pic_str", updatePicStr);
        // type is fixed to "update"; every other value comes from the caller.
        map.put("type", "update");
        sendRequest(SEND_UPDATE_URL, map, listener);
    }

    /**
     * 获取验证码
     *
     * @param telNum
     * @param listener
     */
    public static void account_send_vcode(String countryCode, String telNum, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("country_code", countryCode);
        map.put("phone", telNum);
        sendRequest(ACCOUNT_SEND_VCODE, map, listener);
    }

    /**
     * 修改手机号码
     *
     * @param telNum
     * @param code
     * @param listener
     */
    public static void account_update_mobile(String countryCode, String telNum, String code, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("country_code", countryCode);
        map.put("phone", telNum);
        // verify carries the code, while country_code and phone use the same keys as
        // account_send_vcode.
        map.put("verify", code);
        sendRequest(ACCOUNT_UPDATE_MOBILE, map, listener);
    }

    /**
     * 联系客服
     *
     * @param content
     * @param listener
     */
    public static void account_contact_service(String content, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("content", content);
        sendRequest(CONTACT_SERVICE, map, listener);
    }

    /**
     * 筛选项条件
     *
     * @param url
     * @param listener
     */
    public static void get_selector_list(Object tag, String url, VolleyListener listener) {
        // url is sent exactly as given with an empty parameter map, so the caller picks the
        // endpoint.
        HashMap<String, String> map = new HashMap<String, String>();
        sendRequest(tag, url, map, listener);
    }

    /**
     * 城市列表信息
     *
     * @param listener
     */
    public static void main_address_data(Object tag, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        sendRequest(tag, MAIN_ADDRESS_DATA, map, listener);
    }


    /**
     * 医院列表信息
     *
     * @param listener
     */
    public static void main_hospital_list(Object tag, String cityId, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("city_id", cityId);
        sendRequest(tag, MAIN_HOSPITAL_LIST, map, listener);
    }


    /**
     * 更新版本信息
     *
     * @param listener
     */
    public static void main_update_version_info(VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("client", MobileUtils.getClient());
        // Both values are read at call time; the version code is taken through the App singleton.
        map.put("version_code", AppUtils.getVersionCode(App.getInstance()));
        sendRequest(MAIN_UPDATE_VERSION_INFO, map, listener);
    }

    /**
     * 收藏操作
     *
     * @param proId
     * @param listener
     */
    public static void main_deal_pro_favor(String proId, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pro_id", proId);
        sendRequest(MAIN_DEAL_PRO_FAVOR, map, listener);
    }

    /**
     * 开启隐藏模式
     *
     * @param listener
     */
    public static void main_hidden_mode(VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Takes no parameters and no tag, so it is sent under TAG.
        sendRequest(MAIN_HIDDEN_MODE, map, listener);
    }

    /**
     * 产品类型
     *
     * @param listener
     */
    public static void main_product_type(Object tag, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        sendRequest(tag, MAIN_PRODUCT_TYPE, map, listener);
    }

    /**
     * 更新接收人
     *
     * @param tag
     * @param projectType
     * @param info
     * @param listener
     */
    public static void product_deal_recipients_info(Object tag, ProjectType projectType, RecipientsInfo info, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();

        if (info != null) {
            // Bean params go in first and category after, so the key from projectType replaces any
            // category entry from info.getParams(); either argument may be null and is then
            // skipped.
            map.putAll(info.getParams());
        }

        if (projectType != null) {
            map.put("category", projectType.key);
        }

        sendRequest(tag, PRODUCT_DEAL_RECIPIENTS_INFO, map, listener);
    }

    /**
     * 接收人信息
     *
     * @param
     * @param proId
     * @param listener
     */
    public static void product_recipients_info(Object tag, String proId, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pro_id", proId);

        sendRequest(tag, PRODUCT_RECIPIENTS_INFO, map, listener);
    }

    public static void product_auth_status_list(Object tag, String proId, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pro_id", proId);

        sendRequest(tag, PRODUCT_AUTH_STATUS_LIST, map, listener);
    }

    /**
     * 文章列表
     *
     * @param tag
     * @param proId
     * @param pageIndex
     * @param listener
     */
    public static void product_upadate_list(Object tag, String proId, int pageIndex, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pro_id", proId);
        // With page_rows fixed at "10", pageIndex 2 sends page_index "20".
        map.put("page_index", getPageIndex(pageIndex));
        map.put("page_rows", "10");

        sendRequest(tag, PRODUCT_UPADATE_LIST, map, listener);
    }

    /**
     * 同步后台数据
     *
     * @param listener
     */
    public static void product_sync_data(Object tag, String proId, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pro_id", proId);
        sendRequest(tag, PRODUCT_SYNC_DATA, map, listener);
    }

    /**
     * 资金使用信息
     *
     * @param proId
     * @param listener
     */
    public static void main_fund_use_info(Object tag, String proId, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pro_id", proId);
        // Posts to PRODUCT_FUND_USE_INFO, while product_add_fund_use_info posts to
        // PRODUCT_DEAL_FUND_USE_INFO.
        sendRequest(tag, PRODUCT_FUND_USE_INFO, map, listener);
    }


    /**
     * 添加资金使用信息
     *
     * @param proId
     * @param province
     * @param city
     * @param hospitalId
     * @param disease
     * @param diagnosePic
     * @param ifOpen
     * @param listener
     */
    public static void product_add_fund_use_info(Object tag, String proId, String province, String city,
                                                 String hospitalId, String disease, String diagnosePic,
                                                 String ifOpen, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pro_id", proId);
        map.put("province", province);
        map.put("city", city);
        map.put("hospital_id", hospitalId);
        map.put("disease", disease);
        map.put("diagnose_pic", diagnosePic);
        // Each of the seven values is dropped on its own when blank, so a partial update sends
        // only the fields that were filled in.
        map.put("if_open", ifOpen);
        sendRequest(tag, PRODUCT_DEAL_FUND_USE_INFO, map, listener);
    }


    /**
     * 提现账号信息
     *
     * @param proId
     * @param listener
     */
    public static void product_withdraw_account_info(Object tag, String proId, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pro_id", proId);
        sendRequest(tag, PRODUCT_WITHDRAW_ACCOUNT_INFO, map, listener);
    }


    /**
     * 修改提现账号信息
     *
     * @param tag
     * @param proId
     * @param info
     * @param listener
     */
    public static void product_deal_withdraw_account_info(Object tag, String proId, WithdrawAccountInfo info, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        // pro_id is put before the bean's params, so a pro_id key inside info.getParams() replaces
        // the proId argument.
        map.put("pro_id", proId);
        if (info != null) {
            map.putAll(info.getParams());
        }
        sendRequest(tag, PRODUCT_DEAL_WITHDRAW_ACCOUNT_INFO, map, listener);
    }

    /**
     * 删除感谢礼
     */
    public static void product_delete_reward(Object tag, String rewId, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("rew_id", rewId);
        sendRequest(tag, PRODUCT_DELETE_REWARD, map, listener);
    }

    /**
     * 感谢礼列表
     */
    public static void product_reward_list(Object tag, String proId, int page, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pro_id", proId);
        map.put("page_index", getPageIndex(page));
        // 10 + "" is the string "10", the same page size that getPageIndex multiplies by.
        map.put("page_rows", 10 + "");
        sendRequest(tag, PRODUCT_REWARD_LIST, map, listener);
    }

    /**
     * 支持人列表
     */
    public static void product_pay_reward_list(Object tag, String proId, int page, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pro_id", proId);
        map.put("page_index", getPageIndex(page));
        map.put("page_rows", 10 + "");
        sendRequest(tag, PRODUCT_PAY_REWARD_LIST, map, listener);
    }

    /**
     * 添加感谢礼
     */
    public static void product_update_reward(Object tag, String proId, String rewId, String money,
                                             String content, String rewLogo, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pro_id", proId);
        map.put("rew_id", rewId);
        map.put("money", money);
        map.put("content", content);
        map.put("rew_logo", rewLogo);

        // A null or blank rewId is dropped by sendRequest, so the request to PRODUCT_DEAL_REWARD
        // then carries no rew_id.
        sendRequest(tag, PRODUCT_DEAL_REWARD, map, listener);
    }


    /**
     * 提现收款方式查询
     */
    public static void product_withdraw_bank_list(Object tag, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();

        // Sends no parameters; only the endpoint and the tag set this call apart.
        sendRequest(tag, PRODUCT_WITHDRAW_BANK_LIST, map, listener);
    }

    /**
     * Turns a page number into the value sent as page_index by multiplying by the page size 10: 0
     * gives "0", 3 gives "30". Values above 214748364 overflow int and produce a negative string.
     */
    public static String getPageIndex(int pageIndex) {
        return pageIndex * 10 + "";
    }

    /**
     * 芝麻认证
     */
    public static void main_zhima_auth(String identityType, String name, String idNumber, String phoneNumber, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        // These keys are camelCase, unlike the snake_case keys elsewhere, and take phoneNumber,
        // name and idNumber under other names, so the argument order differs from the key order.
        map.put("identityType", identityType);
        map.put("mobileNo", phoneNumber);
        map.put("truename", name);
        map.put("certNo", idNumber);
        sendRequest(MAIN_ZHIMA_AUTH, map, listener);
    }

    /**
     * 芝麻分上传
     */
    public static void main_zhima_score(String type, String toUserId, String params, String sign, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("to_user_id", toUserId);
        map.put("params", params);
        // params and sign are passed through as given; this overload and the one below post to the
        // same MAIN_ZHIMA_SCORE path.
        map.put("sign", sign);
        sendRequest(MAIN_ZHIMA_SCORE, map, listener);
    }

    /**
     * 芝麻分上传2
     */
    public static void main_zhima_score(ZhimaScoreRequest request, VolleyListener listener) {
        HashMap<String, String> map = new HashMap<String, String>();
        // A null request sends an empty map, and the call is still made.
        if (request != null) {
            map.putAll(request.getParams());
        }
        sendRequest(MAIN_ZHIMA_SCORE, map, listener);
    }

}
