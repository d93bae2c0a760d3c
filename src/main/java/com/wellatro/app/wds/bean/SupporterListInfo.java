/*
 * Holds a ranking response made of two parts: the current user's own standing as a RankInfo, and a
 * list of ranked supporters that reuses ProductBacker from another response class. A static parse
 * turns the JSON into this object, and the getters and setters expose both parts unchanged. Each
 * part can be null when its key is missing from the JSON.
 */
package com.wellatro.app.wds.bean;

import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseProductBackerList;
import com.wellatro.app.wds.bean.response.ResponseUtil;

import java.util.List;

public class SupporterListInfo extends Response {
    private RankInfo my_ranking_info;
    private List<ResponseProductBackerList.ProductBacker> ranking_list;

    /**
     * All figures, including rank, total amount and total days, are kept as strings, so any
     * arithmetic or sorting needs the caller to parse them first and handle blank values.
     */
    public static class RankInfo extends Response {
        private String icon;
        private String nickname;
        private String rank;
        private String total_back_amount;
        private String total_back_days;

        public String getIcon() {
            return icon;
        }

        public String getNickname() {
            return nickname;
        }

        public String getRank() {
            return rank;
        }

        public String getTotal_back_amount() {
            return total_back_amount;
        }

        public String getTotal_back_days() {
            return total_back_days;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public void setTotal_back_amount(String total_back_amount) {
            this.total_back_amount = total_back_amount;
        }

        public void setTotal_back_days(String total_back_days) {
            this.total_back_days = total_back_days;
        }
    }

    /**
     * Unlike the ShareInfo parsers, this swallows exceptions without logging anything, so a
     * failure looks the same as a null parse result.
     */
    public static SupporterListInfo parse(String json) {
        SupporterListInfo result = null;
        try {
            result = ResponseUtil.parseObject(json, SupporterListInfo.class);
        } catch (Exception e) {
        }

        return result;
    }

    public RankInfo getMy_ranking_info() {
        return my_ranking_info;
    }

    public List<ResponseProductBackerList.ProductBacker> getRanking_list() {
        return ranking_list;
    }

    public void setMy_ranking_info(RankInfo my_ranking_info) {
        this.my_ranking_info = my_ranking_info;
    }

    public void setRanking_list(List<ResponseProductBackerList.ProductBacker> ranking_list) {
        this.ranking_list = ranking_list;
    }
}
