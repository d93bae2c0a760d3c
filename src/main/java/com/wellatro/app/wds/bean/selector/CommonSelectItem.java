/*
 * Holds one key/title option for a selector and turns a JSON array of such objects into a list
 * using the shared Gson from ResponseUtil.
 */
package com.wellatro.app.wds.bean.selector;

import com.google.gson.reflect.TypeToken;
import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUtil;

import java.util.List;

/**
 * 选择框的一项，来自接口（main/credential_list 等）或 assets 里的列表文件，
 * 都是 JSON 数组：[{"key":"1","title":"身份证"}, ...]
 */
public class CommonSelectItem extends Response implements SelectorItem {
    /**
     * Identifier returned through SelectorItem.getKey, filled by Gson from the JSON key field.
     */
    private String key;
    private String title;

    /**
     * Null, empty or malformed input yields null.
     */
    public static List<CommonSelectItem> parse(String json) {
        List<CommonSelectItem> list = null;
        try {
            // The anonymous TypeToken keeps the generic element type, so Gson builds
            // CommonSelectItem objects rather than maps; any parse exception is swallowed and
            // leaves list null.
            list = ResponseUtil.getGson().fromJson(json, new TypeToken<List<CommonSelectItem>>() {
            }.getType());
        } catch (Exception e) {
        }
        return list;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
