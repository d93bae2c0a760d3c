/*
 * Holds the server endpoints and the shared request path for the app's network calls. The API base
 * URL is built once from a host prefix plus API_VERSION. Web page URLs are picked from
 * environrment on every call, and endpoint paths are kept as relative string constants. Requests
 * go through sendRequest or sendAdRequest, which strip blank and "null" parameters from the
 * caller's map, tag the request and hand it to HttpVolleyProvider. A fixed set of login and
 * binding paths is queued with addRequestWithCookie instead of addRequest, and queued requests can
 * be cancelled by tag, with TAG as the default.
 */
package com.wellatro.app.wds.api;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class API {

    static {
        // This block runs before the field declaration below, and TAG has no initializer of its
        // own, so this value ("API") stays; it is the tag used by the three-argument sendRequest
        // and by cancelAllRequest().
        TAG = API.class.getSimpleName();
    }

    /**
     * Protected and not final, so a subclass such as API_ACCOUNT can reassign it in its own static
     * block.
     */
    protected static String TAG;

    /**
     * Affects only the web page host chosen by getHostProtocol; HOST does not depend on it.
     */
    public static Environrment environrment = Environrment.ONLINE;
    /**
     * getHost inserts this after the host prefix and getCommStatisticsUrl strips it out again, so
     * both must see the same value.
     */
    public static String API_VERSION = "wds_v21/";
    public static String HOST = getHost("https://api.example/");

    public enum Environrment {
        DEV, TEST, ONLINE
    }

    public static final String getUpdate_pic_url() {
        return HOST + "main/update_pic";
    }

    public static final String getUpdate_icon_url() {
        return HOST + "main/update_user_icon";
    }

    public static final String getContact_service_pic() {
        return HOST + "main/contact_service_pic";
    }


    public static final String HOST_PRODUCTION = "https://api.example/";
    public static final String HOST_TEST = "http://test.api.staging.example/";
    public static final String HOST_APP = "http://app.api.staging.example/";
    public static final String HOST_QA = "http://qa.api.staging.example/";
    public static final String HOST_FENGZHENYU = "http://dev.api.staging.example/";
    public static final String HOST_PROTOCOL_DEV = "http://dev.web.staging.example/";
    public static final String HOST_PROTOCOL_TEST = "http://test.web.staging.example/";
    public static final String HOST_PROTOCOL_ONLINE = "http://web.example/";

    public static String URL_WELLATRO_TOS() {
        return getHostProtocol() + "user_protocol";
    }

    public static String URL_WELLATRO_TOS_CHOUKUAN() {
        return getHostProtocol() + "fundraising_rules";
    }

    public static String URL_WELLATRO_TOS_CHOUKUAN_INFO() {
        return getHostProtocol() + "fundraising_note";
    }

    public static String getHost(String prefix) {
        return prefix + API_VERSION;
    }

    /**
     * Starts from the test web host and overwrites it for each enum case; environrment must be
     * non-null, because a switch on a null enum throws NullPointerException.
     */
    public static String getHostProtocol() {
        String hostProtocol = "http://test.web.staging.example/";
        switch (environrment) {
            case DEV:
                hostProtocol = "http://dev.web.staging.example/";
                break;
            case TEST:
                hostProtocol = "http://test.web.staging.example/";
                break;
            case ONLINE:
                hostProtocol = "http://web.example/";
                break;
        }
        return hostProtocol;
    }

    public static final String MAIN_REPORT = "main/report";

    public static String getCommStatisticsUrl() {
        return HOST.replace(API_VERSION, "") + COMM_STATISTICS;
    }

    /**
     * Sends under TAG, so cancelAllRequest() with no argument reaches requests sent this way.
     */
    public static void sendRequest(String url, HashMap<String, String> params, VolleyListener listener) {
        sendRequest(TAG, url, params, listener);
    }

    /**
     * params must be non-null and is changed in place: blank and "null" entries are removed from
     * the caller's own map before the request is built.
     */
    public static void sendRequest(Object tag, String url, HashMap<String, String> params, VolleyListener listener) {
        //移除为空和为null的value
        HashMap<String, String> removeKeyList = new HashMap<String, String>();
        // Keys are copied into a list and the ones to drop are gathered in a separate map, so
        // params is modified only after the scan and never while its key set is being read.
        List<String> keyList = new ArrayList<String>();
        keyList.addAll(params.keySet());
        if (keyList.size() > 0) {
            for (int i = 0; i < keyList.size(); i++) {
                String value = params.get(keyList.get(i));
                // TextUtils.isEmpty is true for null and for "", and the comparison ignores case:
                // {pro_id="12", content="", city="NULL"} leaves only pro_id.
                if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
                    removeKeyList.put(keyList.get(i), value);
                }
            }
        }

        for (String key : removeKeyList.keySet()) {
            params.remove(key);
        }

        StringRequest req = HttpVolleyProvider.getInstance().getResquest(url, params, listener);
        req.setTag(tag);
        // Matching is by substring, so a full URL containing any of these five paths also
        // qualifies; "account/np_login" needs its own check because it does not contain
        // "account/login".
        if (url != null && (url.contains(ACCOUNT_LOGIN) || url.contains(ACCOUNT_NP_LOGIN) || url.contains(ACCOUNT_BINDING_INFO) || url.contains(ACCOUNT_BINDING_EXIST_USER) || url.contains(ACCOUNT_BINDING_NEW_USER))) {
            HttpVolleyProvider.addRequestWithCookie(req);
        } else {
            HttpVolleyProvider.addRequest(req);
        }
    }

    /**
     * Filters params the same way as sendRequest, but always queues with addRequest whatever the
     * url, and sets a shorter retry policy.
     */
    public static void sendAdRequest(Object tag, String url, HashMap<String, String> params, VolleyListener listener) {
        //移除为空和为null的value
        HashMap<String, String> removeKeyList = new HashMap<String, String>();
        List<String> keyList = new ArrayList<String>();
        keyList.addAll(params.keySet());
        if (keyList.size() > 0) {
            for (int i = 0; i < keyList.size(); i++) {
                String value = params.get(keyList.get(i));
                if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
                    removeKeyList.put(keyList.get(i), value);
                }
            }
        }

        for (String key : removeKeyList.keySet()) {
            params.remove(key);
        }

        StringRequest req = HttpVolleyProvider.getInstance().getResquest(url, params, listener);
        int mySocketTimeout = 3 * 1000; // milliseconds
        // Volley's DefaultRetryPolicy with a 3000 ms timeout and 0 retries allows one attempt; the
        // backoff multiplier has nothing to scale when there are no retries.
        req.setRetryPolicy(new DefaultRetryPolicy(mySocketTimeout, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        req.setTag(tag);
        HttpVolleyProvider.addRequest(req);
    }

    /**
     * 取消掉tag为TAG的所有请求
     */
    public static void cancelAllRequest() {
        // Cancels only requests tagged with the TAG string; requests sent with a different tag are
        // not affected.
        HttpVolleyProvider.cancelAllRequest(TAG);
    }

    /**
     * 取消掉tag为tag的所有请求
     *
     * @param tag
     */
    public static void cancelAllRequest(Object tag) {
        // Passes tag straight to HttpVolleyProvider, so it should be the object given when the
        // requests were sent.
        HttpVolleyProvider.cancelAllRequest(tag);
    }

    /**
     * 统计接口
     */
    public static final String COMM_STATISTICS = "comm/statistics";

    /**
     * The endpoint constants below are relative paths with no host or version; the shown callers
     * pass them to sendRequest unchanged as url.
     */
    public static final String MAIN_ADVERT = "main/advert";
    /**
     * 首页图片
     */
    public static final String MAIN_BANNER_LIST = "main/banner_list";

    /**
     * 开启隐藏模式
     */
    public static final String MAIN_HIDDEN_MODE = "main/hidden_mode";
    /**
     * 城市列表信息
     */
    public static final String MAIN_ADDRESS_DATA = "main/address_data";

    /**
     * 医院列表信息
     */
    public static final String MAIN_HOSPITAL_LIST = "main/hospital_list";

    /**
     * 更新版本信息
     */
    public static final String MAIN_UPDATE_VERSION_INFO = "main/update_version_info";

    /**
     * 收藏操作
     */
    public static final String MY_FOCUS_PROJECT_URL = "user/favor_pro_list";
    public static final String MAIN_DEAL_PRO_FAVOR = "main/deal_pro_favor";

    /**
     * 支持列表
     */
    public static final String SUPPORT_LIST_URL = "product/backer_ranking_list";

    /**
     * 取消项目
     */
    public static final String MAIN_CLOSE_PRODUCT = "main/close_product";
    public static final String MAIN_REPORT_FAQ_LIST = "main/report_faq_list";

    public static final String MAIN_ADD_PRODUCT = "main/add_product";
    public static final String MAIN_UPDATE_PRODUCT = "main/update_product";


    /**
     * 上下架接口
     */
    public static final String MAIN_OFFLINE_PRODUCT = "main/offline_product";

    /**
     * 产品类型
     */
    public static final String MAIN_PRODUCT_TYPE = "main/category_list";
    public static final String PRODUCT_AUTH_STATUS_LIST = "product/auth_status_list";
    public static final String PRODUCT_BACKER_LIST = "product/backer_list";
    public static final String MAIN_UPDATE_USER_ICON = "main/update_user_icon";
    public static final String MAIN_FAQ_LIST = "main/faq_list";

    /**
     * 添加评论
     */
    public static final String MAIN_ADD_COMMENT = "main/add_comment";
    public static final String MAIN_WITHDRAW = "main/withdraw";
    public static final String MAIN_UPDATE_PIC = "main/update_pic";

    public static final String PRODUCT_RECIPIENTS_INFO = "product/recipients_info";
    public static final String PRODUCT_ADD_PRO_RECIPIENTS_INFO = "product/add_pro_recipients_info";
    public static final String PRODUCT_DEAL_RECIPIENTS_INFO = "product/deal_recipients_info";

    public static final String PRODUCT_WITHDRAW_ACCOUNT_INFO = "product/withdraw_account_info";
    public static final String PRODUCT_DEAL_WITHDRAW_ACCOUNT_INFO = "product/deal_withdraw_account_info";

    public static final String MAIN_FUND_USE_LIST = "main/fund_use_list";
    public static final String PRODUCT_FUND_USE_INFO = "product/fund_use_info";
    public static final String PRODUCT_DEAL_FUND_USE_INFO = "product/deal_fund_use_info";

    public static final String MAIN_UPDATE_RELATION = "main/update_relation";
    public static final String MAIN_RECIPIENTS_RELATIONSHIP_LIST = "main/recipients_relationship_list";
    public static final String MAIN_CERTIFICATE_LIST = "main/credential_list";
    public static final String MAIN_REFERENCE_RELATIONSHIP_LIST = "main/reference_relationship_list";

    //support
    public static final String PRODUCT_SEARCH_CONTENT_LIST = "product/search_content_list";
    public static final String PRODUCT_REWARD_LIST = "product/reward_list";
    public static final String PRODUCT_PAY_REWARD_LIST = "product/pay_reward_list";

    public static final String USER_CREATE_PRODUCT_LIST = "user/create_product_list";
    public static final String USER_BACK_PRODUCT_LIST = "user/back_product_list";
    public static final String USER_PLATFORM_LIST = "user/platform_list";

    public static final String ACCOUNT_SEND_VCODE = "account/send_vcode";
    public static final String ACCOUNT_UPDATE_MOBILE = "account/update_mobile";


    //我的确认信息列表
    public static final String SUBMIT_CONFIRM_LIST_URL = "product/reference_list";
    public static final String CONFIRM_SUCCESS_INFO_URL = "user/realname_info";
    //我的确认信息
    public static final String GET_SUBMIT_CONFIRM_URL = "product/my_reference";
    public static final String SUBMIT_CONFIRM_URL = "product/add_reference_info";
    public static final String REAL_NAME_URL = "main/deal_realname_info";

    //用户信息
    public static final String USER_BASEINFO = "user/baseinfo";
    public static final String USER_UPDATE_PERSON_INFO = "user/update_person_info";

    public static final String PUBLIC_SHARE_INFO_URL = "main/share_info";
    public static final String PRODUCT_COMMENT_LIST = "product/comment_list";

    //项目信息
    public static final String PROJECT_SIGNIN_INFO = "user/calendar";
    public static final String PRODUCT_LISTS = "product/lists";
    public static final String SEND_UPDATE_URL = "product/add_update";
    public static final String PRODUCT_UPADATE_LIST = "product/update_list";
    public static final String PRODUCT_SYNC_DATA = "product/sync_data";
    public static final String PRODUCT = "product";
    public static final String PRODUCT_TOPIC = "product/topic";
    public static final String PRODUCT_TOPIC_PRO_LIST = "product/topic_pro_list";
    public static final String PRODUCT_TOPIC_LIST = "product/topic_list";

    //支付
    public static final String PAY = "pay";
    public static final String PRODUCT_DELETE_REWARD = "product/delete_reward";
    public static final String PRODUCT_ORDER_LIST = "product/order_list";
    public static final String PRODUCT_WITHDRAW_BANK_LIST = "product/withdraw_bank_list";
    public static final String PRODUCT_DEAL_REWARD = "product/deal_reward";

    public static final String USER_ORDER_LIST = "user/order_list";
    /**
     * These three binding paths, with ACCOUNT_LOGIN and ACCOUNT_NP_LOGIN, decide which requests
     * sendRequest queues through addRequestWithCookie; editing their values changes which requests
     * take that route.
     */
    public static final String ACCOUNT_BINDING_INFO = "account/binding_info";
    public static final String ACCOUNT_BINDING_EXIST_USER = "account/binding_exist_user";
    public static final String ACCOUNT_BINDING_NEW_USER = "account/binding_new_user";

    //登录
    public static final String ACCOUNT_NP_LOGIN = "account/np_login";
    public static final String ACCOUNT_LOGIN = "account/login";
    public static final String ACCOUNT_VERIFY_USER_EXIST = "account/verify_user_exist";

    //账号绑定
    public static final String ACCOUNT_API_BINDING = "account/api_binding";
    public static final String ACCOUNT_API_UNBINDING = "account/api_unbinding";

    //联系客服
    public static final String CONTACT_SERVICE = "main/contact_service";
    public static final String CONTACT_SERVICE_PIC = "main/contact_service_pic";

    //芝麻认证
    public static final String MAIN_ZHIMA_AUTH = "user/zhima_auth";
    public static final String MAIN_ZHIMA_SCORE = "user/zhima_score";

}
