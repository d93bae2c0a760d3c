/*
 * Holds a reply id and a total comment count, both kept as strings and parsed from a JSON object
 * string.
 */
package com.wellatro.app.wds.bean.response;

public class ResponseAddComment extends Response {

    private String reply_id;
    private String all_comment_count;

    /**
     * Returns null instead of throwing when ResponseUtil.parseObject fails on the input.
     */
    public static ResponseAddComment parse(String jsonObject){
        ResponseAddComment data = null;
        try{
            data = ResponseUtil.parseObject(jsonObject, ResponseAddComment.class);
        }catch (Exception e){}
        return data;
    }

    public String getAll_comment_count() {
        return all_comment_count;
    }

    public String getReply_id() {
        return reply_id;
    }

    public void setAll_comment_count(String all_comment_count) {
        this.all_comment_count = all_comment_count;
    }

    public void setReply_id(String reply_id) {
        this.reply_id = reply_id;
    }
}
