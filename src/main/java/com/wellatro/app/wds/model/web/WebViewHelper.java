package com.wellatro.app.wds.model.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.HttpVolleyProvider;
import com.wellatro.app.wds.bean.cookie.CookieSave;
import com.wellatro.app.wds.model.deeplink.DeeplinkParser;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.utils.InternalFileUtils;
import com.wellatro.app.wds.model.utils.LogUtils;
import com.wellatro.app.wds.session.AppCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Controller used to control the behavior of web view.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewHelper {
    /**
     * Assigned only in setupWebView and null until then, so loadUrl before setup throws.
     */
    private WebView webView;
    /**
     * Shown on load errors and for non-200 load states, and hidden again at each page start.
     */
    private View errorView;
    /**
     * Non-null only when the constructor's context is an Activity; the file choosers pass it to
     * ThirdPartyHelper.
     */
    private Activity activity;
    private Context context;
    private ProgressBar progressBar;
    private TitleListener titleListener;
    /**
     * Holds the last requested or started URL. It starts empty and is replaced by loadUrl,
     * onPageStarted and shouldOverrideUrlLoading, and setLoadState(200) reloads it.
     */
    private String url = "";

    /*
     * Recursively deletes files older than the given timestamp and returns how many were deleted.
     */
    private int deleteOldFiles(File file, long timestamp) {
        int deletedFiles = 0;
        // A null file or a plain file returns 0 and nothing is touched.
        if (file == null || !file.isDirectory()) return deletedFiles;
        try {
            // Any exception, including one from a null directory listing, is printed and the count
            // reached so far is returned.
            for (File child : file.listFiles()) {
                if (child.isDirectory()) {
                    // Children are cleared before the directory's own age check, so an old
                    // directory is removed only if the recursion emptied it, because delete fails
                    // on a non-empty directory.
                    deletedFiles += deleteOldFiles(child, timestamp);
                }
                // Example: with a cutoff of 09:25 today, a file last modified at 09:10 is deleted
                // and one modified at 09:30 is kept.
                if (child.lastModified() < timestamp) {
                    if (child.delete()) {
                        deletedFiles++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deletedFiles;
    }

    public static void clearCookies() {
        // Does nothing when the App instance is null; otherwise it clears the WebView cookies and
        // empties the saved "login_cookie" file.
        if (App.getInstance() != null) {
            CookieSyncManager.createInstance(App.getInstance());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            // Cookie acceptance is switched back on so that later responses can set cookies again.
            cookieManager.setAcceptCookie(true);
            CookieSyncManager.getInstance().sync();
            InternalFileUtils.writeFile("login_cookie", "", App.getInstance());
        }
    }

    /**
     * Replaces all WebView cookies with those from httpClient and saves them as JSON in
     * "login_cookie". An empty store leaves both the WebView cookies and the file untouched.
     */
    public static void saveCookies(Context context, DefaultHttpClient httpClient) {
        if (context == null || httpClient == null) return;
        List<Cookie> cookies = httpClient.getCookieStore().getCookies();
        if (cookies.size() > 0) {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.setAcceptCookie(true);
            List<CookieSave.CookieItem> lstCookies = new ArrayList<CookieSave.CookieItem>();
            for (int i = 0; i < cookies.size(); ++i) {
                // Example: a cookie sid=abc for domain .example.com becomes
                // "sid=abc;domain=.example.com" and is set under that domain. Path, expiry and
                // secure flags are dropped.
                String cookieString = cookies.get(i).getName() + "=" + cookies.get(i).getValue() + ";" + "domain=" + cookies.get(i).getDomain();
                cookieManager.setCookie(cookies.get(i).getDomain(), cookieString);

                CookieSave.CookieItem cookieItem = new CookieSave.CookieItem();
                cookieItem.setKey(cookies.get(i).getDomain());
                cookieItem.setValue(cookieString);
                lstCookies.add(cookieItem);
            }
            if (lstCookies != null && lstCookies.size() > 0) {
                CookieSave cookieSave = new CookieSave();
                cookieSave.setArrCookies(lstCookies);
                InternalFileUtils.writeFile("login_cookie", cookieSave.toJson(), App.getInstance());
            }
            // The sync runs once, after every setCookie call, so the whole set is flushed
            // together.
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Constructor.
     *
     * @param context App context.
     */
    public WebViewHelper(Context context) {
        this.context = context;
        // Only an Activity context fills the activity field; any other context leaves it null.
        if (this.context instanceof Activity) {
            activity = ((Activity) context);
        }
    }

    /**
     * Load url.
     *
     * @param url the URL to load the content from
     * @return 0: success
     */
    public int loadUrl(String url) {
        // Stored before loading so that setLoadState(200) can retry this exact URL.
        this.url = url;
        LogUtils.logVerbose("WebViewUtils", "url : " + (TextUtils.isEmpty(url) ? "null" : url));
        webView.loadUrl(url);
        // Returns 0 on every path that doesn't throw.
        return 0;
    }

    /**
     * Set the load state of the net data.
     *
     * @param loadState The loading state of net data: 200 reloads the page without cache,
     *                  any other value stops loading and shows the error view.
     */
    public void setLoadState(int loadState) {
        switch (loadState) {
            case 200:
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (webView != null) {
                    // The no-cache mode stays in the shared settings, so every later load also
                    // bypasses the cache.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    // If nothing has loaded yet, this reloads the initial empty string.
                    webView.loadUrl(url);
                }
                break;
            default:
                // Every value other than 200, for example 404 or 0, takes this branch.
                if (webView != null) {
                    webView.stopLoading();
                    webView.clearView();
                }

                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Setup webview.
     *
     * @param webView             WebView.
     * @param errorView           error view
     * @param progressBar         progressbar
     * @param objJsInterface      JS interface
     * @param webBackgroundResImg webbackground img
     */
    @SuppressLint("JavascriptInterface")
    public void setupWebView(WebView webView, View errorView, ProgressBar progressBar, Object objJsInterface, Drawable webBackgroundResImg) {
        this.webView = webView;
        this.errorView = errorView;
        // errorView is dereferenced here without a null check, so a null argument throws.
        this.errorView.setVisibility(View.GONE);
        this.progressBar = progressBar;
        // Colour 0 is fully transparent, which lets any background drawable set below show
        // through.
        webView.setBackgroundColor(0);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // This client is replaced below by WebChromeHandler, which is the one in effect.
        webView.setWebChromeClient(new WebChromeClient());
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only Lollipop and later have this setting, which lets the page load some insecure
            // subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeHandler());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                String cookieStr = CookieManager.getInstance().getCookie(url);
                if (cookieStr != null && !cookieStr.equals("null")) {
                    new StringBuffer().append(cookieStr).append(";path=/");
                }
                webView.getSettings().setBlockNetworkImage(false);

                // Only the hour is set, so the current minute and second remain. At 14:25:10 the
                // cutoff is 09:25:10 today. At 07:40:00 the cutoff for today would be in the
                // future, so it moves back to 09:40:00 yesterday.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 9);
                if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }
                long expiredTime = calendar.getTimeInMillis();
                // This prune runs on every onPageFinished call, not once per session.
                deleteOldFiles(context.getCacheDir(), expiredTime);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap facIcon) {
                super.onPageStarted(webView, url, facIcon);
                // Keeps the url field in step with redirects and back navigation so that a retry
                // reloads the page actually shown.
                WebViewHelper.this.url = url;
                WebViewHelper.this.errorView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The page is stopped and blanked before the error view is shown over it.
                view.stopLoading();
                view.clearView();
                WebViewHelper.this.errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (handler != null) {
                    // Any certificate error cancels the load instead of proceeding.
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // An empty URL skips the deep-link checks and goes straight to the in-place load
                // at the end.
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    DeeplinkParser.DeeplinkData data = DeeplinkParser.getInstance().parse(uri);
                    if (data != null) {
                        // A link with protocol "md" and host "login" opens the app's login screen,
                        // matched case-insensitively.
                        if ("md".equalsIgnoreCase(data.getProtocol())
                                && "login".equalsIgnoreCase(data.getHost())) {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse("wds://login"));
                            context.startActivity(intent);
                            return true;
                        } else if ("http".equalsIgnoreCase(data.getProtocol())) {
                            if ("detail".equalsIgnoreCase(data.getPage())) {
                                // Both conditions are needed: the parsed page must be "detail",
                                // and the raw URL must contain "u/detail" in any case.
                                if (url != null && url.toLowerCase().contains("u/detail")) {
                                    Intent intent = new Intent();
                                    String query_user_id = data.getUserId();
                                    // Falls back to the cached user id. If both are empty, the
                                    // link is not intercepted and loads in place.
                                    if (TextUtils.isEmpty(query_user_id)) {
                                        query_user_id = AppCache.getUserId();
                                    }
                                    if (!TextUtils.isEmpty(query_user_id)) {
                                        intent.setData(Uri.parse("wds://ucenter?id=" + query_user_id));
                                        context.startActivity(intent);
                                        return true;
                                    }
                                }
                            } else if (DeeplinkParser.isLoginUrl(url)) {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse("wds://login"));
                                context.startActivity(intent);
                                return true;
                            }
                        }
                    }
                }

                // Every URL that is not intercepted is recorded and loaded in this same WebView.
                // Returning true keeps it from being handed to another app.
                WebViewHelper.this.url = url;
                view.loadUrl(WebViewHelper.this.url);
                return true;
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // Only the key-down event is consumed. When there is no history, false is returned
                // and the host handles Back.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && WebViewHelper.this.webView.canGoBack()) {
                        WebViewHelper.this.webView.goBack();
                        ret = true;
                    }
                }
                return ret;
            }
        });

        webView.setDownloadListener(new DownloadHandler());
        // The background colour is reset to transparent, and a supplied drawable then replaces it.
        webView.setBackgroundColor(0);
        if (webBackgroundResImg != null) {
            webView.setBackgroundDrawable(webBackgroundResImg);
        }
        if (objJsInterface != null) {
            // Page scripts reach the caller's object as "javascriptInterface", and JsBridge is
            // always registered as "appInterface".
            webView.addJavascriptInterface(objJsInterface, "javascriptInterface");
        }
        webView.addJavascriptInterface(new JsBridge(), "appInterface");

        // Cookies are synced last, so that the first load after setup carries the HTTP client's
        // session cookies.
        syncCookies();
    }

    /**
     * title listener
     */
    public static interface TitleListener {
        void onTitleReceived(String titile);
    }

    /**
     * Set TitleListener.
     */
    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    /**
     * Copies cookies from the Volley provider's store into the WebView in the same
     * "name=value;domain=D" form, without saving a file. A non-null but empty list still removes
     * all WebView cookies.
     */
    public void syncCookies() {
        CookieStore cookieStore = HttpVolleyProvider.getCookieStore();
        if (cookieStore != null) {
            List<Cookie> cookies = cookieStore.getCookies();
            if (cookies != null) {
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.setAcceptCookie(true);
                for (int i = 0; i < cookies.size(); ++i) {
                    String cookieString = cookies.get(i).getName() + "=" + cookies.get(i).getValue() + ";" + "domain=" + cookies.get(i).getDomain();
                    cookieManager.setCookie(cookies.get(i).getDomain(), cookieString);
                }
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    /**
     * Any download is handed to an ACTION_VIEW intent for its URL, and every failure is silently
     * ignored.
     */
    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    final class WebChromeHandler extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The page's alert text appears in a native dialog with a single confirm button.
            new AlertDialog.Builder(webView.getContext())
                    .setTitle(null)
                    .setMessage(message)
                    .setPositiveButton(App.getResString(R.string.confirm), null).create().show();
            if (result != null) {
                // The result is cancelled at once, so the script's alert() returns without waiting
                // for the dialog to close.
                result.cancel();
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar is hidden only at exactly 100 and shown for every other value; progressBar
            // must already be set by setupWebView.
            progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (titleListener != null) {
                titleListener.onTitleReceived(title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that the app will answer filePathCallback, and
            // ThirdPartyHelper receives it for a multi-image pick.
            ThirdPartyHelper.pickMultiImage(activity, filePathCallback);
            LogUtils.logVerbose("WebViewUtils", "onShowFileChooser : 3 parmas");
            return true;
        }

        @JavascriptInterface
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            LogUtils.logVerbose("WebViewUtils", "openFileChooser : 1 parmas");
            ThirdPartyHelper.pickImage(activity, valueCallback);
        }

        @JavascriptInterface
        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            LogUtils.logVerbose("WebViewUtils", "openFileChooser : 2 parmas");
            ThirdPartyHelper.pickImage(activity, valueCallback);
        }

        @JavascriptInterface
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            LogUtils.logVerbose("WebViewUtils", "openFileChooser : 3 parmas");
            ThirdPartyHelper.pickImage(activity, valueCallback);
        }

        @JavascriptInterface
        public void showFileChooser(ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            ThirdPartyHelper.pickMultiImage(activity, filePathCallback);
            LogUtils.logVerbose("WebViewUtils", "showFileChooser : 2 parmas");
        }

        @JavascriptInterface
        public void showFileChooser(ValueCallback<Uri[]> filePathCallback,
                                    String acceptType, boolean capture) {
            ThirdPartyHelper.pickMultiImage(activity, filePathCallback);
            LogUtils.logVerbose("WebViewUtils", "showFileChooser : 3 parmas");
        }
    }

    /**
     * Registered as "appInterface" in setupWebView, so page scripts call these methods by that
     * name.
     */
    final class JsBridge {
        @JavascriptInterface
        public void onLogin(String oauth_token, String user_id) {
            // Only the user id is logged, and the token argument is not used.
            LogUtils.logVerbose("WebViewUtils", "webview onLogin user_id: " + (TextUtils.isEmpty(user_id) ? "null" : user_id));
        }

        @JavascriptInterface
        public void onLogout() {
            LogUtils.logVerbose("WebViewUtils", "webview onLogout");
            // A logout from the page also logs out the app's cached session.
            AppCache.logout();
        }
    }
}
