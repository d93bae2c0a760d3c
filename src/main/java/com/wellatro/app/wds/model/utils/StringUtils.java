/*
 * Turns server text into displayable rich text by parsing it as HTML after newlines become line
 * breaks.
 */
package com.wellatro.app.wds.model.utils;

import android.text.Spanned;
import android.text.TextUtils;

/**
 * 文本内容的格式化
 */
public class StringUtils {

    /**
     * 把服务端的正文（可含 HTML 实体、表情和换行）转成可显示的文本。空文本返回 ""
     */
    public static CharSequence formatContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        Spanned spanned = TextHelper.parseHtml(content.replace("\n", "<br/>"));
        // The raw text is the fallback when parsing yields null.
        return spanned == null ? content : spanned;
    }
}
