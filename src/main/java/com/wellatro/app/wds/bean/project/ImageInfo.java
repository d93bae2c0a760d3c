/*
 * Converts between plain image URL strings and ImageInfo beans, which carry a URL, a local Android
 * Uri, or both. The two list converters skip empty entries and always return a new list, never
 * null. toString joins the URLs with semicolons into one string.
 */
package com.wellatro.app.wds.bean.project;

import android.net.Uri;
import android.text.TextUtils;

import com.wellatro.app.wds.bean.response.Response;

import java.util.ArrayList;
import java.util.List;

public class ImageInfo extends Response {
    private String iamgeUrl;
    /**
     * Set and read only through its accessors; none of the static converters touch it.
     */
    private Uri picUri;

    /**
     * Null or empty input yields an empty list. Null and empty strings are dropped, so ["a", "",
     * null, "b"] becomes two beans, for a and b.
     */
    public static List<ImageInfo> toImageInfoList(List<String> strlist) {
        List<ImageInfo> list = new ArrayList<>();
        if(strlist != null && strlist.size() > 0) {
            ImageInfo info = null;
            for(String s : strlist) {
                if(!TextUtils.isEmpty(s)) {
                    info = new ImageInfo();
                    info.setIamgeUrl(s);
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * Skips null beans and beans whose URL is null or empty, so beans that carry only a picUri are
     * left out.
     */
    public static List<String> toImageStringList(List<ImageInfo> list) {
        List<String> result = new ArrayList<>();
        if(list != null && list.size() > 0) {
            for(ImageInfo info : list) {
                if(info != null && !TextUtils.isEmpty(info.getIamgeUrl())) {
                    result.add(info.getIamgeUrl());
                }
            }
        }
        return result;
    }

    /**
     * Unlike the list converters, this skips only null URLs and keeps empty ones, so ["a", "",
     * "b"] gives "a;;b". The separator depends on the builder already holding text, so a leading
     * empty URL leaves no trace: ["", "a"] gives just "a".
     */
    public static String toString(List<ImageInfo> list) {
        StringBuilder sb = new StringBuilder();
        if(list != null) {
            for(ImageInfo info : list) {
                if(info != null && info.getIamgeUrl() != null) {
                    if(sb.length() > 0)
                        sb.append(";");
                    sb.append(info.getIamgeUrl());
                }
            }
        }
        return sb.toString();
    }


    public String getIamgeUrl() {
        return iamgeUrl;
    }

    public Uri getPicUri() {
        return picUri;
    }

    public void setIamgeUrl(String iamgeUrl) {
        this.iamgeUrl = iamgeUrl;
    }

    public void setPicUri(Uri picUri) {
        this.picUri = picUri;
    }
}
