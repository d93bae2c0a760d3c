/*
 * Parses a JSON array into banner items that feed a carousel view through CarouselItemInfo. Each
 * item supplies an image URL from recom_pic, a default drawable for both image hooks, and a token
 * taken from id. getId chooses between the id field and pic_url depending on what pic_url holds.
 */
package com.wellatro.app.wds.bean.response;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.ui.view.carouseview.CarouselItemInfo;

import java.util.List;

public class ResponseBannerList extends Response{

    /**
     * Returns null, not an empty list, when parsing fails.
     */
    public static List<BannerItem> parse(String json){
        List<BannerItem> arrDatas = null;
        try{
            Gson gson = ResponseUtil.getGson();
            arrDatas = gson.fromJson(json, new TypeToken<List<BannerItem>>(){}.getType());
        }catch (Exception e){}
        return arrDatas;
    }

    public static class BannerItem extends Response implements CarouselItemInfo {
        /**
         * pic_url may hold either a link or an identifier, and getId treats it accordingly.
         */
        private String id;
        private String pic_name;
        private String pic_url;
        private String recom_pic;
        private String pic_intro;
        private String type;
        private String if_recommend;
        private String user_id;
        private String if_show;
        private String user_name;
        private String sort;
        private String ctime;

        public String getCtime() {
            return ctime;
        }

        /**
         * Both drawable hooks, this one and getImageResourse, return the same default banner
         * image.
         */
        @Override
        public int getDefaultResourse() {
            return R.drawable.default_banner;
        }

        /**
         * A pic_url of "123" is returned as it is. An empty pic_url or a valid http URL yields the
         * id field instead.
         */
        public String getId() {
            //pic_url 不是链接时当作 id 返回
            return TextUtils.isEmpty(pic_url) || URLUtil.isValidUrl(pic_url) ? id  : pic_url;
        }

        public String getIf_recommend() {
            return if_recommend;
        }

        public String getIf_show() {
            return if_show;
        }

        @Override
        public int getImageResourse() {
            return R.drawable.default_banner;
        }

        /**
         * The carousel image comes from recom_pic, not from pic_url.
         */
        @Override
        public String getImageUrl() {
            return recom_pic;
        }

        public String getPic_intro() {
            return pic_intro;
        }

        public String getPic_name() {
            return pic_name;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getRecom_pic() {
            return recom_pic;
        }

        public String getSort() {
            return sort;
        }

        /**
         * The token is always the raw id field and ignores the pic_url rule in getId, so the token
         * and getId can differ for the same item.
         */
        @Override
        public String getToken() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIf_recommend(String if_recommend) {
            this.if_recommend = if_recommend;
        }

        public void setIf_show(String if_show) {
            this.if_show = if_show;
        }

        public void setPic_intro(String pic_intro) {
            this.pic_intro = pic_intro;
        }

        public void setPic_name(String pic_name) {
            this.pic_name = pic_name;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setRecom_pic(String recom_pic) {
            this.recom_pic = recom_pic;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }
    }
}
