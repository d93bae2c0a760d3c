/*
 * Carries a payment order's id and pay type as request parameters, plus reward, project and amount
 * values kept for the caller. fromProject fills reward_id, pro_id and amount. getParams, however,
 * sends only back_id, taken from order_id, and pay, so order_id and payType must be set before the
 * parameters are built. getReward_id falls back to the attached reward item's id when no id string
 * was set.
 */
package com.wellatro.app.wds.bean.request;

import android.text.TextUtils;

import com.wellatro.app.wds.bean.response.ResponseRewardList;

import java.util.HashMap;

public class PayRequest extends Request {
    private String order_id;
    private String payType;

    private String amount;
    private String reward_id;
    private String pro_id;
    /**
     * Consulted only by getReward_id, when reward_id is empty.
     */
    private ResponseRewardList.RewardItem rewardItem;


    public static PayRequest fromProject(String reward_id, String project_id, String amount) {
        PayRequest payRequest = new PayRequest();
        payRequest.setReward_id(reward_id);
        payRequest.setPro_id(project_id);
        payRequest.setAmount(amount);
        return payRequest;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrder_id() {
        return order_id;
    }

    /**
     * Only two keys go out, and both are put even when null. An unset order_id or payType
     * therefore yields a null value in the map rather than a missing key.
     */
    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("back_id", order_id);
        params.put("pay", payType);
        return params;
    }

    public String getPayType() {
        return payType;
    }

    public String getPro_id() {
        return pro_id;
    }

    public ResponseRewardList.RewardItem getRewardItem() {
        return rewardItem;
    }

    /**
     * A non-empty reward_id wins; otherwise the rewardItem's id is used, and with neither the
     * result is "". Example: reward_id "" and a rewardItem whose id is "7" gives "7".
     */
    public String getReward_id() {
        return !TextUtils.isEmpty(reward_id) ? reward_id : (rewardItem != null ? rewardItem.getId() : "");
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPro_id(String pro_id) {
        this.pro_id = pro_id;
    }

    public void setRewardItem(ResponseRewardList.RewardItem rewardItem) {
        this.rewardItem = rewardItem;
    }

    public void setReward_id(String reward_id) {
        this.reward_id = reward_id;
    }
}
