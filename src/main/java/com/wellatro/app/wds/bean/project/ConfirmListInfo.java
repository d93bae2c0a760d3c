/*
 * Models a response carrying a count string and a list of entries. Each entry holds a user's id,
 * nickname and icon, a project id, content, a relation type and its text, a creation time and a
 * show flag. parse feeds the raw string to ResponseUtil and yields null on any exception. Every
 * value stays a string exactly as received, and nothing here converts count or ctime to numbers.
 */
package com.wellatro.app.wds.bean.project;

import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUtil;

import java.util.List;

public class ConfirmListInfo extends Response {
    /**
     * Kept as a string rather than a number and never compared with the list size. Callers that
     * need arithmetic must parse it themselves.
     */
    private String count;
    /**
     * Has no initializer, so it is null until parsing or setList fills it. Check it before
     * iterating.
     */
    private List<ConfirmList> list;

    /**
     * Returns null when ResponseUtil throws. A bad response and a response without entries
     * therefore look different to callers: a null object versus a null or empty list.
     */
    public static ConfirmListInfo parse(String response) {
        ConfirmListInfo favorInfo = null;
        try {
            favorInfo = ResponseUtil.parseObject(response, ConfirmListInfo.class);
        } catch (Exception e) {

        }
        return favorInfo;
    }

    public String getCount() {
        return count;
    }

    public List<ConfirmList> getList() {
        return list;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setList(List<ConfirmList> list) {
        this.list = list;
    }

    /**
     * Static nested class, so instances need no enclosing ConfirmListInfo and can be created
     * directly.
     */
    public static class ConfirmList extends Response {
        private  String  content;
        /**
         * Raw string as received; no date format is applied or checked here.
         */
        private  String  ctime;
        private  String  icon;
        private  String id;
        /**
         * A string flag kept raw. Unlike RecipientsInfo's if_open, there is no boolean helper to
         * read it.
         */
        private  String  if_show;
        private  String  nickname;
        private  String  pro_id;
        private  String  relation_type;
        private  String  relationship_text;
        private  String  user_id;

        public String getContent() {
            return content;
        }

        public String getCtime() {
            return ctime;
        }

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getIf_show() {
            return if_show;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPro_id() {
            return pro_id;
        }

        public String getRelation_type() {
            return relation_type;
        }

        public String getRelationship_text() {
            return relationship_text;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIf_show(String if_show) {
            this.if_show = if_show;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPro_id(String pro_id) {
            this.pro_id = pro_id;
        }

        public void setRelation_type(String relation_type) {
            this.relation_type = relation_type;
        }

        public void setRelationship_text(String relationship_text) {
            this.relationship_text = relationship_text;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }

}
