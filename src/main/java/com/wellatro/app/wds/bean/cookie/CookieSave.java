/*
 * Holds a list of key/value cookie pairs that can go to and from a string. fromJson parses a
 * string with the shared ResponseUtil parser, and toJson writes the object back with
 * ResponseUtil's Gson instance. Any parsing failure is swallowed and becomes a null result.
 */
package com.wellatro.app.wds.bean.cookie;

import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

public class CookieSave extends Response {

    /**
     * Initialized empty, so a newly built instance returns a list rather than null from
     * getArrCookies until a setter replaces it.
     */
    private List<CookieItem> arrCookies = new ArrayList<CookieSave.CookieItem>();

    /**
     * A null result from ResponseUtil also ends up returning null, because calling isVilid on it
     * throws and that exception is caught. Every object that parses without error is returned.
     */
    public static CookieSave fromJson(String responseString) {
        try {
            CookieSave cookieSave = ResponseUtil.parseObject(responseString,
                    CookieSave.class);
            if (cookieSave.isVilid()) {
                return cookieSave;
            }
        } catch (Exception e) {

        }
        return null;
    }

    public List<CookieItem> getArrCookies() {
        return arrCookies;
    }

    /**
     * Always true, so the check in fromJson never rejects a parsed object.
     */
    public boolean isVilid() {
        return true;
    }

    public void setArrCookies(List<CookieItem> arrCookies) {
        this.arrCookies = arrCookies;
    }

    /**
     * Counterpart of fromJson: it serializes the whole object, including the cookie list, through
     * ResponseUtil's shared Gson.
     */
    public String toJson() {
        return ResponseUtil.getGson().toJson(this);
    }

    /**
     * One cookie entry. Key and value are plain strings with no checks on content or duplicates.
     */
    public static class CookieItem extends Response {
        private String key;
        private String value;
        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }
}
