/*
 * Stores Apache HttpClient cookies in a ConcurrentHashMap and copies every change into
 * SharedPreferences. The constructor rebuilds the map from the keys listed under "names" and then
 * removes expired entries. addCookie, clear and clearExpired each write their changes with commit,
 * which waits for the write. Cookies are turned into JSON through Gson and StoredCookie, one field
 * per cookie attribute.
 */
package com.wellatro.app.wds.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 保存在 SharedPreferences（CookiePrefsFile）里的 CookieStore，进程重启后 Cookie 仍在。
 * 以 名称+域 区分 Cookie；每个 Cookie 以 JSON 存在 "cookie_" + 名称+域 下，"names" 记录全部的名称+域，逗号分隔。
 */
public class PreferencesCookieStore implements CookieStore {

    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String COOKIE_NAME_STORE = "names";
    private static final String COOKIE_NAME_PREFIX = "cookie_";

    /**
     * Keys are the cookie name followed directly by the domain, with no separator.
     * ConcurrentHashMap lets clearExpired remove entries while iterating its keySet without a
     * ConcurrentModificationException.
     */
    private final ConcurrentHashMap<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();
    private final SharedPreferences cookiePrefs;
    private final Gson gson = new Gson();

    /**
     * 读出已保存的 Cookie，并去掉其中已过期的
     */
    public PreferencesCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        String storedCookieNames = cookiePrefs.getString(COOKIE_NAME_STORE, null);
        if (!TextUtils.isEmpty(storedCookieNames)) {
            for (String name : TextUtils.split(storedCookieNames, ",")) {
                String encodedCookie = cookiePrefs.getString(COOKIE_NAME_PREFIX + name, null);
                // Names whose entry is missing or cannot be decoded are skipped. The "names" list
                // is rewritten only if clearExpired later removes something.
                if (encodedCookie != null) {
                    Cookie decodedCookie = decodeCookie(encodedCookie);
                    if (decodedCookie != null) {
                        cookies.put(name, decodedCookie);
                    }
                }
            }
            clearExpired(new Date());
        }
    }

    /**
     * 已过期的 Cookie 视为删除同名 Cookie
     */
    @Override
    public void addCookie(Cookie cookie) {
        String name = cookie.getName() + cookie.getDomain();
        if (!cookie.isExpired(new Date())) {
            cookies.put(name, cookie);
        } else {
            cookies.remove(name);
        }
        SharedPreferences.Editor editor = cookiePrefs.edit();
        // The names list is always rebuilt from the whole map, so it matches the map after each
        // add or remove.
        editor.putString(COOKIE_NAME_STORE, TextUtils.join(",", cookies.keySet()));
        if (cookies.containsKey(name)) {
            editor.putString(COOKIE_NAME_PREFIX + name, encodeCookie(cookie));
        } else {
            editor.remove(COOKIE_NAME_PREFIX + name);
        }
        editor.commit();
    }

    @Override
    public void clear() {
        SharedPreferences.Editor editor = cookiePrefs.edit();
        // The keys are read before cookies.clear(), because afterwards there would be nothing to
        // say which cookie_ entries to remove.
        for (String name : cookies.keySet()) {
            editor.remove(COOKIE_NAME_PREFIX + name);
        }
        editor.remove(COOKIE_NAME_STORE);
        editor.commit();
        cookies.clear();
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean clearedAny = false;
        SharedPreferences.Editor editor = cookiePrefs.edit();
        for (String name : cookies.keySet()) {
            Cookie cookie = cookies.get(name);
            if (cookie != null && cookie.isExpired(date)) {
                cookies.remove(name);
                editor.remove(COOKIE_NAME_PREFIX + name);
                clearedAny = true;
            }
        }
        if (clearedAny) {
            editor.putString(COOKIE_NAME_STORE, TextUtils.join(",", cookies.keySet()));
        }
        // Commits even when nothing expired, in which case the editor holds no changes.
        editor.commit();
        return clearedAny;
    }

    @Override
    public List<Cookie> getCookies() {
        // Returns a copy, so changes to the returned list do not touch the store.
        return new ArrayList<Cookie>(cookies.values());
    }

    private String encodeCookie(Cookie cookie) {
        StoredCookie stored = new StoredCookie();
        stored.name = cookie.getName();
        stored.value = cookie.getValue();
        stored.comment = cookie.getComment();
        stored.domain = cookie.getDomain();
        stored.path = cookie.getPath();
        // A missing expiry date is stored as 0, and decodeCookie turns 0 back into null, so
        // session cookies stay session cookies.
        stored.expiry = cookie.getExpiryDate() == null ? 0 : cookie.getExpiryDate().getTime();
        stored.version = cookie.getVersion();
        stored.secure = cookie.isSecure();
        return gson.toJson(stored);
    }

    private Cookie decodeCookie(String encoded) {
        try {
            // Any exception raised while parsing or rebuilding makes the cookie undecodable, and
            // the constructor then leaves it out.
            StoredCookie stored = gson.fromJson(encoded, StoredCookie.class);
            // Only the eight StoredCookie fields are restored; no other cookie attribute is saved.
            BasicClientCookie cookie = new BasicClientCookie(stored.name, stored.value);
            cookie.setComment(stored.comment);
            cookie.setDomain(stored.domain);
            cookie.setPath(stored.path);
            cookie.setExpiryDate(stored.expiry == 0 ? null : new Date(stored.expiry));
            cookie.setVersion(stored.version);
            cookie.setSecure(stored.secure);
            return cookie;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 存入 SharedPreferences 的 Cookie 字段；expiry 为 0 表示会话 Cookie
     */
    private static class StoredCookie {
        String name;
        String value;
        String comment;
        String domain;
        String path;
        long expiry;
        int version;
        boolean secure;
    }
}
