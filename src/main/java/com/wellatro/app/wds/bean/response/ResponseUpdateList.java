/*
 * Parses a JSON array of update entries into UpdateItem objects. parse reads the array with the
 * shared Gson instance and returns the list, or null if parsing throws. UpdateItem maps several
 * JSON keys to differently named fields and keeps its thumbnail list free of empty entries when
 * that list is set through the setter.
 */
package com.wellatro.app.wds.bean.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ResponseUpdateList extends Response{

    public static List<UpdateItem> parse(final String response) {

        List<UpdateItem> itemList = null;
        try {
            // The TypeToken keeps the element type so Gson builds UpdateItem objects; any
            // exception is swallowed and null is returned.
            itemList = ResponseUtil.getGson().fromJson(response, new TypeToken<List<ResponseUpdateList.UpdateItem>>(){}.getType());
        } catch (Exception e) {

        }
        return itemList;
    }

    /**
     * Declared as an inner class, not a static nested one, unlike the item classes of the other
     * topic responses.
     */
    public class UpdateItem extends Response{

        private String ctime;
        private String id;
        private String if_show;
        /**
         * These annotations bind the JSON keys "index", "nickname", "user_icon" and "logo" to num,
         * username, user_logo and img_thumb_list; renaming the Java fields keeps the binding,
         * renaming the key strings breaks it.
         */
        @SerializedName("index")
        private String num;
        private String title;
        private String user_id;
        @SerializedName("nickname")
        private String username;
        @SerializedName("user_icon")
        private String user_logo;
        private String pro_id;
        private String content;
        private List<String> img_list;
        /**
         * Starts as an empty list so the setter can clear and refill it in place.
         */
        @SerializedName("logo")
        private List<String> img_thumb_list = new ArrayList<String>();

        public String getCtime() {
            return ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIf_show() {
            return if_show;
        }

        public void setIf_show(String if_show) {
            this.if_show = if_show;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getUser_logo() {
            return user_logo;
        }

        public void setUser_logo(String user_logo) {
            this.user_logo = user_logo;
        }

        public String getPro_id() {
            return pro_id;
        }

        public void setPro_id(String pro_id) {
            this.pro_id = pro_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<String> getImg_list() {
            return img_list;
        }

        public void setImg_list(List<String> img_list) {
            this.img_list = img_list;
        }

        public List<String> getImg_thumb_list() {
            return img_thumb_list;
        }

        /**
         * The parameter shadows the img_list field, which this method leaves untouched; Gson fills
         * fields directly, so this filtering applies only when the setter is called.
         */
        public void setImg_thumb_list(List<String> img_list) {
            // Clears and refills the existing list instead of replacing it, so a list obtained
            // earlier from getImg_thumb_list sees the new contents; a null argument leaves it
            // empty.
            img_thumb_list.clear();
            if(null != img_list) {
                // Drops null and empty entries: ["a", "", null, "b"] leaves ["a", "b"].
                for(String s : img_list) {
                    if(!TextUtils.isEmpty(s)) {
                        img_thumb_list.add(s);
                    }
                }
            }
        }
    }
}
