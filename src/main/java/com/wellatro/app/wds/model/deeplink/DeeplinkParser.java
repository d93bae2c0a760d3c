/*
 * Turns an incoming link Uri into a DeeplinkData holding scheme, host, page, id and userId, and
 * hands it to whichever receiver is registered. One lazily created instance keeps two independent
 * receivers: handleIntent feeds the OnRouteListener and parse(Intent) feeds the DeeplinkCallback.
 * A screen must therefore register its receiver before passing the intent. Both paths pass null
 * onward when the intent or its data is missing. isLoginUrl is a separate static check on web
 * URLs.
 */
package com.wellatro.app.wds.model.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * 解析并分发链接。应用自己的链接形如 wds://page?id=xx：
 * host 是页面（也是命令，如 login、ucenter、my、topic、project），查询参数 id 是对象 id。
 * 其他协议的链接（如 http 网页）以路径的最后一段为页面。
 */
public class DeeplinkParser {

    /**
     * Created on the first getInstance call; registered listeners stay set on it until they are
     * replaced.
     */
    private static DeeplinkParser instance;

    private OnRouteListener onRouteListener;
    private DeeplinkCallback callback;

    public static DeeplinkParser getInstance() {
        if (instance == null) {
            instance = new DeeplinkParser();
        }
        return instance;
    }

    /**
     * 解析后的结果交给 MainActivity 这类页面做页内跳转
     */
    public interface OnRouteListener {
        void onRouteResult(DeeplinkData data);
    }

    /**
     * 解析后的结果交给 DeeplinkActivity 做分发
     */
    public interface DeeplinkCallback {
        void onDeeplinkParsed(DeeplinkData deeplinkData);
    }

    public void setOnRouteListener(OnRouteListener onRouteListener) {
        this.onRouteListener = onRouteListener;
    }

    public void setCallback(DeeplinkCallback callback) {
        this.callback = callback;
    }

    /**
     * 解析 intent 里的链接交给 OnRouteListener；没有链接时交 null
     */
    public void handleIntent(Intent intent) {
        // The listener is called even when data is null; with no listener set, the parsed result
        // is dropped.
        DeeplinkData data = intent == null ? null : parse(intent.getData());
        if (onRouteListener != null) {
            onRouteListener.onRouteResult(data);
        }
    }

    /**
     * 解析 intent 里的链接交给 DeeplinkCallback；没有链接时交 null
     */
    public void parse(Intent intent) {
        DeeplinkData data = intent == null ? null : parse(intent.getData());
        if (callback != null) {
            callback.onDeeplinkParsed(data);
        }
    }

    /**
     * uri 为 null 或没有协议时返回 null
     */
    public DeeplinkData parse(Uri uri) {
        // A scheme is required, so a relative string such as page?id=1 gives null rather than an
        // empty result.
        if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
            return null;
        }
        DeeplinkData data = new DeeplinkData();
        data.scheme = uri.getScheme();
        data.host = uri.getHost();
        // Opaque links such as mailto:x keep only scheme and host, and page, id and userId stay
        // null, because getQueryParameter throws on an opaque Uri.
        if (uri.isHierarchical()) {
            List<String> segments = uri.getPathSegments();
            if (segments != null && !segments.isEmpty()) {
                data.page = segments.get(segments.size() - 1);
            } else {
                data.page = data.host;
            }
            data.id = uri.getQueryParameter("id");
            data.userId = uri.getQueryParameter("user_id");
            // An empty user_id also falls back to id.
            if (TextUtils.isEmpty(data.userId)) {
                data.userId = data.id;
            }
        }
        return data;
    }

    /**
     * 网页里的登录页：路径中有一段是 login，如 http://host/account/login
     */
    public static boolean isLoginUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!uri.isHierarchical()) {
            return false;
        }
        // Any segment matches, compared case-insensitively, so /LOGIN/help counts; a login host or
        // query parameter does not.
        for (String segment : uri.getPathSegments()) {
            if ("login".equalsIgnoreCase(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fields are written only by parse, so values are fixed once handed out.
     */
    public static class DeeplinkData {
        private String scheme;
        private String host;
        private String page;
        private String id;
        private String userId;

        /**
         * 协议，如 wds、http
         */
        public String getScheme() {
            return scheme;
        }

        /**
         * 同 getScheme
         */
        public String getProtocol() {
            return scheme;
        }

        public String getHost() {
            return host;
        }

        /**
         * wds 链接的命令，即 host，如 wds://login 的 login
         */
        public String getCommand() {
            return host;
        }

        /**
         * 页面：路径的最后一段；没有路径时为 host（wds://project?id=1 的 project）
         */
        public String getPage() {
            return page;
        }

        /**
         * 查询参数 id
         */
        public String getId() {
            return id;
        }

        /**
         * 查询参数 user_id，没有时取 id（如 wds://ucenter?id=123）
         */
        public String getUserId() {
            return userId;
        }
    }
}
