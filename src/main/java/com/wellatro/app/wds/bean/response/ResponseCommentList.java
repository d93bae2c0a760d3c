/*
 * Models a comment list response: each CommentItem holds one comment, its author and reply-target
 * user info, attachments and a nested list of reply items. The static parse turns a JSON array
 * into CommentItem objects through the Gson instance from ResponseUtil, and getAll_comment_count
 * reads the total count carried on the items. A list UI reveals replies in pages of
 * COUNT_REPLY_ONCE through showReplyNumber and addShowNumber. Display text is parsed from HTML
 * once and cached per item by getSpannedContent and setSubReply.
 */
package com.wellatro.app.wds.bean.response;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.commonInterface.UserInfoInterface;
import com.wellatro.app.wds.model.utils.TextHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResponseCommentList extends Response {

    /**
     * Page size for revealing replies: addShowNumber grows showReplyNumber by this much, and
     * isReplyNumberZero compares against it.
     */
    public static final int COUNT_REPLY_ONCE = 3;

    /**
     * One comment or reply; the same type nests in reply_content_list, so a reply can carry its
     * own replies, names and attachments.
     */
    public static class CommentItem extends Response{
        private String               post_id;
        private String               reply_id;
        private String               content;
        private String               ctime;
        private String               position;
        private String               isverified;
        private String               isshow;
        private String               reply_all_num;
        private String               reply_ruid;
        private String               reply_rid;
        private String               reply_sub_rid;
        private String               reply_fuid;
        private String               reply_r_num;
        private String               pay_amount;
        private String               all_comment_count;
        private String               reply_all_count;
        private String               first_ctime;
        private String               first_com;
        private String               c_name;
        private String               r_name;


        private List<AttachmentListEntity> attachment_list;
        private CUserinfoEntity c_userinfo;
        private CUserinfoEntity r_userinfo;

        /**
         * Reply items actually held in memory; getAllReplyCount counts this list, not the
         * server-side totals in reply_all_num or reply_all_count.
         */
        private List<CommentItem> reply_content_list;

        /**
         * Transient, so default serialization skips it; getSpannedContent rebuilds it from content
         * when it is null.
         */
        private transient Spanned spannedContent;
        /**
         * Built once by setSubReply and reused afterwards, so later changes to names or content
         * are not reflected until it is cleared.
         */
        private Spanned spannedSubReply;
        /**
         * UI state kept on the model: whether all replies are expanded, and how many are currently
         * shown.
         */
        private boolean showAllReply = false;
        private int     showReplyNumber = 0;

        /**
         * True only when reply items are loaded; a list created empty by addComment(null) still
         * counts as no reply.
         */
        public boolean hasReply() {
            return reply_content_list != null && reply_content_list.size() > 0;
        }

        /**
         * The list is created even when comment is null, but a null comment is never added.
         */
        public void addComment(CommentItem comment) {
            if (reply_content_list == null) {
                reply_content_list = new ArrayList<>();
            }
            if (comment != null) {
                reply_content_list.add(comment);
            }
        }

        public int getAllReplyCount() {
            return reply_content_list != null ? reply_content_list.size() : 0;
        }

        public boolean isShowAllReply() {
            return showAllReply;
        }

        public void setShowAllReply(boolean showAllReply) {
            this.showAllReply = showAllReply;
        }

        public int getShowReplyNumber() {
            return showReplyNumber;
        }

        public void setShowReplyNumber(int showReplyNumber) {
            this.showReplyNumber = showReplyNumber;
        }

        /**
         * True while fewer than one page (3) of replies is shown, i.e. showReplyNumber is 0, 1 or
         * 2, not only when it is zero.
         */
        public boolean isReplyNumberZero() {
            return showReplyNumber < COUNT_REPLY_ONCE;
        }

        /**
         * Advances by one page but never past the loaded count. Example with 7 replies: 0 → 3 → 6,
         * then 6 + 3 = 9 is not below 7, so it clamps to 7 and stays there on later calls. If the
         * list shrank below the current number, it drops to the new count.
         */
        public void addShowNumber() {
            if (showReplyNumber + COUNT_REPLY_ONCE < getAllReplyCount()) {
                showReplyNumber += COUNT_REPLY_ONCE;
            }else{
                showReplyNumber = getAllReplyCount();
            }
        }

        /**
         * Missing or non-numeric amounts make parseDouble throw (NullPointerException or
         * NumberFormatException); the exception is swallowed and the result stays false. "0" and
         * negative values are false, "0.01" is true, and "NaN" is false because NaN > 0 is false.
         */
        public boolean hasPayAmount() {
            boolean result = false;
            try {
                if (Double.parseDouble(pay_amount) > 0) {
                    result = true;
                }
            } catch (Exception e) {
            }
            return result;
        }

        public String getAll_comment_count() {
            return all_comment_count;
        }

        public void setAll_comment_count(String all_comment_count) {
            this.all_comment_count = all_comment_count;
        }

        public List<AttachmentListEntity> getAttachment_list() {
            return attachment_list;
        }

        public void setAttachment_list(List<AttachmentListEntity> attachment_list) {
            this.attachment_list = attachment_list;
        }

        /**
         * Falls back from the explicit c_name to the commenter's display name (nickname, else
         * username), then to "", so callers never get null.
         */
        public String getC_name() {
            if (!TextUtils.isEmpty(c_name)) {
                return c_name;
            }else if(c_userinfo != null && c_userinfo.getShowName() != null){
                return c_userinfo.getShowName();
            }
            return "";
        }

        public void setC_name(String c_name) {
            this.c_name = c_name;
        }

        public CUserinfoEntity getC_userinfo() {
            return c_userinfo;
        }

        public void setC_userinfo(CUserinfoEntity c_userinfo) {
            this.c_userinfo = c_userinfo;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCtime() {
            return ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public String getFirst_com() {
            return first_com;
        }

        public void setFirst_com(String first_com) {
            this.first_com = first_com;
        }

        public String getFirst_ctime() {
            return first_ctime;
        }

        public void setFirst_ctime(String first_ctime) {
            this.first_ctime = first_ctime;
        }

        public String getIsshow() {
            return isshow;
        }

        public void setIsshow(String isshow) {
            this.isshow = isshow;
        }

        public String getIsverified() {
            return isverified;
        }

        public void setIsverified(String isverified) {
            this.isverified = isverified;
        }

        public String getPay_amount() {
            return pay_amount;
        }

        public void setPay_amount(String pay_amount) {
            this.pay_amount = pay_amount;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getPost_id() {
            return post_id;
        }

        public void setPost_id(String post_id) {
            this.post_id = post_id;
        }

        /**
         * Same fallback chain as getC_name, applied to the reply-target user: r_name, then
         * r_userinfo's display name, then "".
         */
        public String getR_name() {
            if (!TextUtils.isEmpty(r_name)) {
                return r_name;
            }else if(r_userinfo != null && r_userinfo.getShowName() != null){
                return r_userinfo.getShowName();
            }
            return "";
        }

        public void setR_name(String r_name) {
            this.r_name = r_name;
        }

        public CUserinfoEntity getR_userinfo() {
            return r_userinfo;
        }

        public void setR_userinfo(CUserinfoEntity r_userinfo) {
            this.r_userinfo = r_userinfo;
        }

        public String getReply_all_count() {
            return reply_all_count;
        }

        public void setReply_all_count(String reply_all_count) {
            this.reply_all_count = reply_all_count;
        }

        public String getReply_all_num() {
            return reply_all_num;
        }

        public void setReply_all_num(String reply_all_num) {
            this.reply_all_num = reply_all_num;
        }

        public List<CommentItem> getReply_content_list() {
            return reply_content_list;
        }

        public void setReply_content_list(List<CommentItem> reply_content_list) {
            this.reply_content_list = reply_content_list;
        }

        public String getReply_fuid() {
            return reply_fuid;
        }

        public void setReply_fuid(String reply_fuid) {
            this.reply_fuid = reply_fuid;
        }

        public String getReply_id() {
            return reply_id;
        }

        public void setReply_id(String reply_id) {
            this.reply_id = reply_id;
        }

        public String getReply_r_num() {
            return reply_r_num;
        }

        public void setReply_r_num(String reply_r_num) {
            this.reply_r_num = reply_r_num;
        }

        public String getReply_rid() {
            return reply_rid;
        }

        public void setReply_rid(String reply_rid) {
            this.reply_rid = reply_rid;
        }

        public String getReply_ruid() {
            return reply_ruid;
        }

        public void setReply_ruid(String reply_ruid) {
            this.reply_ruid = reply_ruid;
        }

        public String getReply_sub_rid() {
            return reply_sub_rid;
        }

        public void setReply_sub_rid(String reply_sub_rid) {
            this.reply_sub_rid = reply_sub_rid;
        }

        /**
         * Parses the HTML content on the first call and caches it; setSpannedContent can replace
         * or clear the cache.
         */
        public Spanned getSpannedContent() {
            if (spannedContent == null) {
                spannedContent = TextHelper.parseHtml(content);
            }
            return spannedContent;
        }

        public void setSpannedContent(Spanned spannedContent) {
            this.spannedContent = spannedContent;
        }

        /**
         * Renders a reply line as "commenter 回复 target：content", adding the target part only when
         * has_reply_sub_rid is true and a target name exists. Both names pass through the
         * format_black_txt string resource. The result goes into tv in gray, with the names
         * highlighted.
         */
        public void setSubReply(Context context, TextView tv) {
            // These locals shadow the fields and take the fallback values from getR_name and
            // getC_name.
            String r_name = getR_name();
            String c_name = getC_name();
            SpannableStringBuilder sspt = new SpannableStringBuilder(context.getString(R.string.format_black_txt, c_name));
            if(has_reply_sub_rid() && !TextUtils.isEmpty(r_name)){
                sspt.append(" 回复 ");
                sspt.append(context.getString(R.string.format_black_txt, r_name));
            }

            sspt.append("：");
            sspt.append(getSpannedContent());
            // toString flattens the builder to plain text, dropping the spans from
            // getSpannedContent; the combined text, including the formatted names, is then parsed
            // as HTML again.
            String content = sspt.toString();
            // Parsing happens only on the first call for this item; later calls set the cached
            // Spanned even though the string is rebuilt each time.
            if(TextUtils.isEmpty(spannedSubReply)){
                spannedSubReply = TextHelper.parseHtml(content);
            }
            tv.setText(spannedSubReply);
            tv.setTextColor(ContextCompat.getColor(context, R.color.txt_gray));
            List<String> texts = new ArrayList<>();
            // r_name is highlighted whenever it is non-empty, even when the "回复" target part was
            // left out above.
            if(!TextUtils.isEmpty(r_name)){
                texts.add(r_name);
            }
            if(!TextUtils.isEmpty(c_name)){
                texts.add(c_name);
            }
            TextHelper.highlightTexts(context, tv, texts);
        }

        /**
         * A sub-reply id counts only when it is non-empty and not "0", so "0" is treated as having
         * no target.
         */
        public boolean has_reply_sub_rid(){
            return !TextUtils.isEmpty(reply_sub_rid) && !"0".equalsIgnoreCase(reply_sub_rid);
        }

        /**
         * User info for the commenter (c_userinfo) or the reply target (r_userinfo); it feeds
         * getC_name and getR_name through getShowName.
         */
        public static class CUserinfoEntity implements UserInfoInterface {

            private String id;
            private String username;
            private String nickname;
            private String icon;
            private String icon_src;
            private String gender;
            private String province;
            private String city;
            private String town;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getIcon_src() {
                return icon_src;
            }

            public void setIcon_src(String icon_src) {
                this.icon_src = icon_src;
            }

            public String getGender() {
                return gender;
            }

            public void setGender(String gender) {
                this.gender = gender;
            }

            public String getProvince() {
                return province;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public String getTown() {
                return town;
            }

            public void setTown(String town) {
                this.town = town;
            }

            @Override
            public String getUser_id() {
                return id;
            }

            @Override
            public String getShowName() {
                // Prefers a non-empty nickname; otherwise returns username, which may itself be
                // null, so callers above check for null.
                return !TextUtils.isEmpty(nickname) ? nickname : username;
            }
        }

        /**
         * Attachment record linked to a post and reply; all fields are kept as the raw strings
         * from the response.
         */
        public static class AttachmentListEntity {

            private String attachment_id;
            private String uid;
            private String ctime;
            private String post_id;
            private String reply_id;
            private String path;
            private String thumb_src;
            private String compress_src;

            public String getAttachment_id() {
                return attachment_id;
            }

            public void setAttachment_id(String attachment_id) {
                this.attachment_id = attachment_id;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getCtime() {
                return ctime;
            }

            public void setCtime(String ctime) {
                this.ctime = ctime;
            }

            public String getPost_id() {
                return post_id;
            }

            public void setPost_id(String post_id) {
                this.post_id = post_id;
            }

            public String getReply_id() {
                return reply_id;
            }

            public void setReply_id(String reply_id) {
                this.reply_id = reply_id;
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public String getThumb_src() {
                return thumb_src;
            }

            public void setThumb_src(String thumb_src) {
                this.thumb_src = thumb_src;
            }

            public String getCompress_src() {
                return compress_src;
            }

            public void setCompress_src(String compress_src) {
                this.compress_src = compress_src;
            }
        }
    }

    /**
     * Any parse exception is swallowed, so callers get null for malformed input and must
     * null-check.
     */
    public static List<CommentItem> parse(String string) {
        List<CommentItem> result = null;
        try {
            result = ResponseUtil.getGson().fromJson(string, new TypeToken<List<CommentItem>>(){}.getType());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the first non-empty all_comment_count found on a non-null item. It returns "" for a
     * null or empty list, or when no item carries the value.
     */
    public static String getAll_comment_count(List<CommentItem> list){
        String result = "";
        if(list != null){
            for (CommentItem item : list) {
                if(item != null && !TextUtils.isEmpty(item.getAll_comment_count())){
                    result = item.getAll_comment_count();
                    break;
                }
            }
        }

        return result;
    }

}
