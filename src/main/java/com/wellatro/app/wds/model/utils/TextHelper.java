/*
 * Text helpers for views: number formatting and lenient parsing, truncation, soft-keyboard
 * control, dp and px conversion, HTML rendering and coloured spans. parseHtml passes text through
 * buildHtmlContent, which decodes entities and turns newlines into line breaks. It also replaces
 * emoji span tags with characters via replaceEmojiSpans and hexToEmoji, and rewrites [em_N] tags
 * as images whose src is a drawable resource id. Html.fromHtml then resolves those ids through
 * imageGetter. Each highlight method rebuilds a SpannableStringBuilder from the view's current
 * text and sets it back.
 */
package com.wellatro.app.wds.model.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView的一些处理方法
 */
@SuppressWarnings("deprecation")
public class TextHelper {

    /**
     * Rebuilt on every formatNumber call and shared by all callers; it keeps the last pattern
     * used.
     */
    private static DecimalFormat decimalFormat;

    /**
     * 格式化数字，保留2位或1位小数
     *
     * @param d
     * @param isDefaultTwo 为true时保留2位小数，否则1位
     * @return
     */
    public static String formatNumber(double d, boolean isDefaultTwo) {
        if (isDefaultTwo) {
            // Groups by three with fixed decimals: 1234567.891 gives 1,234,567.89 here and
            // 1,234,567.9 with one decimal; DecimalFormat rounds half-even.
            decimalFormat = new DecimalFormat("###,###,##0.00");
        } else {
            decimalFormat = new DecimalFormat("###,###,##0.0");
        }
        return decimalFormat.format(d);
    }

    /**
     * 不含逗号的数字文本格式化为2位小数，出错时原样返回
     * @param text
     * @return
     */
    public static String formatAmount(String text) {
        // Text containing a comma is taken as already formatted; 1234.5 becomes 1,234.50, and
        // empty, null or non-numeric text comes back unchanged because the parse error is
        // swallowed.
        if (TextUtils.isEmpty(text) || !text.contains(",")) {
            try {
                text = formatNumber(Double.parseDouble(text), true);
            } catch (Exception ex) {
            }
        }
        return text;
    }

    /**
     * 金额加千分位，最多保留2位小数：如 "1234567.5" 得到 "1,234,567.5"，"300.00" 得到 "300"。
     * 不是数字时原样返回
     */
    public static String formatThousands(String text) {
        try {
            return new DecimalFormat("###,###,##0.##").format(Double.parseDouble(text));
        } catch (Exception ex) {
        }
        return text;
    }

    public static String getTextTrimmed(TextView textView) {
        String text = "";
        if (textView != null) {
            text = textView.getText().toString().trim();
        }
        return text;
    }

    public static String truncateTextTo10(String input) {
        String result = "";
        if (input != null) {
            // Longer than 10 characters keeps the first 10 plus three dots, so a 12-character
            // input returns 13 characters; null returns empty.
            result = input.length() > 10 ? input.substring(0, 10) + "..." : input;
        }
        return result;
    }

    /**
     * 截取16个字符
     * @param input
     * @return
     */
    public static String truncateTextTo16(String input) {
        String result = "";
        if (input != null) {
            // Unlike truncateTextTo10, no dots are appended.
            result = input.length() > 16 ? input.substring(0, 16) : input;
        }
        return result;
    }

    /**
     * 显示软键盘
     * @param activity
     */
    public static void showKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Targets whichever view has focus; any exception is logged and ignored.
            imm.showSoftInput(activity.getCurrentFocus(),
                    InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏软键盘
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                // With no focused view getCurrentFocus returns null, the exception is logged and
                // nothing is hidden.
                imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                        .getApplicationWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * dp转换为px
     * @param dp
     * @return
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive results to nearest: 10.3 dp at density 2 is
        // 20.6 + 0.5 = 21.1, so 21 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 将px值转换为dp值，保证尺寸大小不变
     *
     * @param pxValue
     *            （DisplayMetrics类中属性density）
     * @return
     */
    public static int pxToDp(float pxValue) {
        // Reads density from the application's resources rather than from a passed context.
        final float scale = App.getInstance().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 将文本转换为数字，如果出错返回默认值
     * @param text
     * @return
     */
    public static int parseIntOrDefault(String text, int defalut) {
        int result = defalut;
        try {
            // Null, blank, decimal or out-of-range text keeps the default.
            result = Integer.parseInt(text);
        } catch (Exception ex) {
        }
        return result;
    }


    /**
     * 将文本转换为数字，如果出错返回0
     * @param text
     * @return
     */
    public static int parseIntOrZero(String text) {
        int result = 0;
        try {
            result = Integer.parseInt(text);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 将文本转换为数字，如果出错返回0
     * @param text
     * @return
     */
    public static double parseDoubleOrZero(String text) {
        // The 0 is passed as the int default and widened to 0.0.
        return parseDoubleOrDefault(text, 0);
    }

    /**
     * 将文本转换为数字，如果出错返回默认值
     * @param text
     * @return
     */
    public static double parseDoubleOrDefault(String text, int defalut) {
        double result = defalut;
        try {
            result = Double.parseDouble(text);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * android Html.fromHtml的改进版本，ImageGetter增加了ID获取支持，Html实体解码及emoji的解码显示支持等
     * @param source
     * @return
     */
    public static Spanned parseHtml(String source) {
        Spanned result = null;
        try{
            // Any exception yields null, so callers must cope with a null Spanned.
            result = Html.fromHtml(buildHtmlContent(source), imageGetter, null);
        }
        catch(Exception ex){
        }
        return result;
    }

    /**
     * <code>&lt;span class=&quot;emoji emoji274c&quot;&gt;</code>替换成emoji字符
     * @param source
     * @return
     */
    public static String replaceEmojiSpans(String source){

        // Matches an opening span tag that has a class attribute; the closing tag is not part of
        // the match.
        String regEx = "<"+"span"+"[^<>]*?\\s"+"class"+"=['\"]?(.*?)['\"]?(\\s.*?)?>";

        Pattern pattern = Pattern.compile(regEx);
        // The matcher scans the original string while replacements go into the reassigned source;
        // replace() swaps every copy of a tag at its first match, so later identical matches
        // change nothing.
        Matcher matcher = pattern.matcher(source);

        while (matcher.find()) {

            String spanStr = matcher.group();

            // Stripping the prefix and the closing quote and bracket leaves the hex part: for
            // class "emoji emoji274c" only 274c remains, which hexToEmoji turns into code point
            // 0x274C. A span in any other form leaves text that does not parse, so the tag is
            // replaced with nothing.
            source = source.replace(matcher.group(), hexToEmoji(spanStr.replace("<span class=\"emoji emoji", "")
                    .replace("\">", "").replace("</span>", "")));

        }

        return source;
    }

    public static String hexToEmoji(String unicode){
        String emoji = "";
        try {
            // Code points above 0xFFFF become two chars, a surrogate pair; non-hex text or an
            // invalid code point is logged and gives an empty string.
            int code = Integer.parseInt(unicode, 16);
            emoji = new String(Character.toChars(code));
        }catch (Exception ex){
            ex.printStackTrace();

        }
        return emoji;
    }

    public static String unescapeHtml(String source) {
        if(source==null)
            return "";

        String result = source;

        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" here rather than "<".
        result = result.replaceAll("&lt;", "<");
        result = result.replaceAll("&gt;", ">");
        // &quot; is decoded after &amp;, so &amp;quot; does become a double quote in this single
        // pass.
        result = result.replaceAll("&amp;", "&");
        result = result.replaceAll("&quot;", "\"");

        return result;
    }

    private static String buildHtmlContent(String source){
        // Null or empty source is returned unchanged.
        if (source != null && !"".equals(source)) {

            source = unescapeHtml(source);

            // Both the two-character backslash-n sequence and a real newline become line breaks.
            source = source.replace("\\n", "<br/>");
            source = source.replace("\n", "<br/>");
            // This second pass decodes the entities the first pass produced from &amp;, so
            // "&amp;lt;" ends up as "<".
            source = source.replaceAll("&lt;", "<");
            source = source.replaceAll("&gt;", ">");
            source = source.replaceAll("&amp;", "&");
            source = source.replaceAll("&quot;", "\"");
            // Emoji spans are replaced after decoding, so escaped span markup is handled too.
            source = TextHelper.replaceEmojiSpans(source);


            // [em_1] to [em_40] become img tags whose src is the drawable id of i_f1 to i_f40; a
            // missing drawable yields id 0, which imageGetter cannot load.
            for(int i=1;i<=40;i++){
                source = source.replace("[em_"+i+"]", "<img src=\""+App.getInstance()
                        .getResources().getIdentifier("i_f"+i, "drawable", App.getInstance().getPackageName())+"\" />");
            }

        }
        return source;
    }

    /**
     * The field is looked up on TextView itself. If that class declares no mLayout, the result is
     * false.
     */
    public static boolean isEllipsized(TextView textView) {
        boolean isElipsized = false;
        int maxLines = TextViewCompat.getMaxLines(textView);
        try{
            Field fieldXLayout = TextView.class.getDeclaredField("mLayout");
            fieldXLayout.setAccessible(true);
            Layout layout = (Layout) fieldXLayout.get(textView);

            // Checks only the last allowed line, index maxLines - 1; before layout the field is
            // null and the result stays false.
            if (layout != null && layout.getEllipsisCount(maxLines - 1) > 0) {
                isElipsized = true;
            }
        } catch (NoSuchFieldException e){
            e.printStackTrace();
        } catch (IllegalAccessException e){
            e.printStackTrace();
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return isElipsized;
    }

    /**
     * 给文字末尾8个字符设置颜色和下划线
     *
     * @param con
     * @param target
     * @param resId
     */
    public static void setUnderlinedSuffix(Context con, TextView target, int resId) {
        setUnderlinedSuffix( con,  target,  resId, 8);
    }

    /**
     * 给文字末尾若干字符设置颜色和下划线
     *
     * @param con
     * @param target
     * @param resId
     * @param suffixCount 末尾字符数
     */
    public static void setUnderlinedSuffix(Context con, TextView target, int resId, int suffixCount) {
        if (con == null || target == null) {
            return;
        }
        String userRuleTxt = con.getString(resId);
        SpannableStringBuilder style = new SpannableStringBuilder(userRuleTxt);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(con, R.color.btn_colorPrimary));//前景色
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // suffixCount must not exceed the string's length, or the start index is negative and
        // setSpan throws; both spans cover the same range.
        style.setSpan(foregroundColorSpan, userRuleTxt.length() - suffixCount, userRuleTxt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(underlineSpan, userRuleTxt.length() - suffixCount, userRuleTxt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(style);
    }


    /**
     * 设置特定文字高亮
     *
     * @param con
     * @param target
     * @param resId
     */
    public static void highlightText(Context con, TextView target, String resId) {
        if (TextUtils.isEmpty(resId)) return;
        List<String> list = new ArrayList<>();
        list.add(resId);
        // Colours with R.color.txt_black through highlightTexts.
        highlightTexts(con, target, list);
    }

    /**
     * 给位于 resId 长度之后第3个位置的单个字符着色
     */
    public static void highlightFixedRange(Context con, TextView target, String resId, int colorId) {
        try {
            if (con == null || target == null || resId == null || TextUtils.isEmpty(resId)) return;

            CharSequence targetText = target.getText();
            SpannableStringBuilder style = new SpannableStringBuilder(targetText);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(con, colorId));//前景色
            int targetLength = resId.length();
            // With resId abc, length 3 gives start 5 and end 6, colouring only the character at
            // index 5; an out-of-range index throws, is swallowed, and the text is left as it was.
            int start = targetLength + 2;
            int end = targetLength + 3;
            if (targetLength >= 0) {
                style.setSpan(foregroundColorSpan, start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            target.setText(style);
        } catch (Exception ex) {

        }
    }

    public static void highlightTextWithColor(Context con, TextView target, String resId, int colorId) {
        try {
            if (con == null || target == null || resId == null || TextUtils.isEmpty(resId)) return;

            CharSequence targetText = target.getText();
            SpannableStringBuilder style = new SpannableStringBuilder(targetText);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(con, colorId));//前景色
            // Only the first occurrence is coloured; if resId is absent the text is still set
            // again, without a new span.
            int start = targetText.toString().indexOf(resId);
            if (start >= 0) {
                style.setSpan(foregroundColorSpan, start, start + resId.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            target.setText(style);
        } catch (Exception ex) {

        }
    }

    /**
     * 设置特定文字高亮
     *
     * @param con
     * @param target
     * @param resIds
     */
    public static void highlightTexts(Context con, TextView target, List<String> resIds) {
        if (con == null || target == null || resIds == null) return;
        for (String text : resIds) {
            if (TextUtils.isEmpty(text)) continue;
            // Each pass starts from the view's current text, which keeps spans from earlier
            // passes, so each non-empty entry's first occurrence ends up coloured.
            CharSequence targetText = target.getText();
            SpannableStringBuilder style = new SpannableStringBuilder(targetText);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(con, R.color.txt_black));//前景色
            int start = targetText.toString().indexOf(text);
            if (start >= 0)
                style.setSpan(foregroundColorSpan, start, start + text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            target.setText(style);
        }
    }

    private static Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(final String source) {
            int drawableId = 0;
            Drawable result = null;
            int size;
            try{
                // The img src must be a numeric resource id; non-numeric src or an unknown id
                // returns null.
                drawableId = Integer.parseInt(source);
                result = App.getInstance().getResources().getDrawable(drawableId);
                if(result!=null){
                    // Each image is drawn as a 25 dp square.
                    size = dpToPx(App.getInstance(),25);
                    result.setBounds(0, 0, size, size);
                }
            }
            catch(Exception ex){
            }
            return result;
        }
    };
}
