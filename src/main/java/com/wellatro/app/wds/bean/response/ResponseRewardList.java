/*
 * Models reward tiers parsed from a JSON array and tracks their local edit state. parse builds
 * RewardItem objects through the shared Gson and returns null on failure. Each RewardItem combines
 * server fields with a local id, a typed-in money amount and an expanded flag. getId, equals and
 * updatetId prefer the server id once it exists. canAddNocontentReward checks the whole list
 * against a size threshold of 6.
 */
package com.wellatro.app.wds.bean.response;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.wellatro.app.wds.model.utils.TextHelper;

import java.util.List;
import java.util.Locale;

public class ResponseRewardList extends Response {

    /**
     * A null list or fewer than 6 items returns true. With 6 or more, it returns true only if at
     * least one item has content. Example: six items without text or images give false, and the
     * same six with one text item give true.
     */
    public static boolean canAddNocontentReward(List<RewardItem> rewardItemList) {
        if (rewardItemList != null) {
            if (rewardItemList.size() < 6)
                return true;
            boolean anyHasContent = false;
            for (RewardItem rewardItem : rewardItemList) {
                if (rewardItem != null && rewardItem.hasContent()) {
                    anyHasContent = true;
                    break;
                }
            }
            if (!anyHasContent) {
                return false;
            }
        }

        return true;
    }

    public static List<RewardItem> parse(String json) {
        List<RewardItem> rewardItemList = null;
        try {
            rewardItemList = ResponseUtil.getGson().fromJson(json, new TypeToken<List<RewardItem>>() {
            }.getType());
        } catch (Exception e) {
        }
        return rewardItemList;
    }

    public static class RewardItem extends Response {
        private String id;
        private String money;
        private String content;
        private String reward_day;
        private String tips;
        private List<String> rew_logo;
        private String title;
        private String back_count;
        private String num;
        private String if_address;
        private String actual_fund;

        /**
         * Transient, so default Gson handling skips it and every parsed item starts with false.
         */
        protected transient boolean extaned = false;
        protected String _localId;
        private String moneyInput;

        /**
         * Both values go through TextHelper.parseIntOrZero, and a limit of 0 or less counts as
         * unlimited. Example with num "10": back_count "9" gives true and "10" gives false; num
         * "0" always gives true.
         */
        public boolean canClick() {
            int backCount = TextHelper.parseIntOrZero(back_count);
            int limit = TextHelper.parseIntOrZero(num);
            return limit <= 0 || backCount < limit; //要么无限制，要么未达到限制数时候可以点击
        }

        /**
         * Identity is the value from getId, compared ignoring case, so an item with no server id
         * is matched by its _localId. An item whose getId is empty equals nothing.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof RewardItem) || TextUtils.isEmpty(getId())) {
                return false;
            }
            return getId().equalsIgnoreCase(((RewardItem) obj).getId());
        }

        public String getActual_fund() {
            return actual_fund;
        }

        public String getBack_count() {
            if (TextUtils.isEmpty(back_count))
                return "0";
            return back_count;
        }

        public String getContent() {
            return content;
        }

        /**
         * Locale.US keeps the decimal separator a dot whatever the device locale; if money parses
         * to 12.5, the text is "12.50".
         */
        public String getFormatMoney() {
            String text = String.format(Locale.US, "%.02f", Double.valueOf(TextHelper.parseDoubleOrZero(money)));
            return text;
        }

        /**
         * Returns the server id when non-empty, otherwise _localId, which is null for an item that
         * has neither.
         */
        public String getId() {

            if (!TextUtils.isEmpty(id)) {
                return id;
            }
            return _localId;
        }

        public String getIf_address() {
            return if_address;
        }

        public String getMoney() {
            return TextUtils.isEmpty(money) ? "" : money;
        }

        public String getMoneyInput() {
            return moneyInput;
        }

        public String getNum() {
            return num;
        }

        public String getRealRewardId() {
            return id;
        }

        public List<String> getRew_logo() {
            return rew_logo;
        }

        public String getReward_day() {
            return reward_day;
        }

        public String getTips() {
            return tips;
        }

        public String getTitle() {
            return title;
        }

        public String get_localId() {
            return _localId;
        }

        public boolean hasBackCount() {
            return TextHelper.parseIntOrZero(back_count) > 0;
        }

        public boolean hasContent() {
            return !TextUtils.isEmpty(content) || (rew_logo != null && rew_logo.size() > 0);
        }

        public boolean hasImages() {
            return rew_logo != null && rew_logo.size() > 0;
        }

        public boolean hasInputMoney() {
            return !TextUtils.isEmpty(moneyInput) && !"0".equalsIgnoreCase(moneyInput);
        }

        public boolean hasRealId() {
            return !TextUtils.isEmpty(id);
        }

        public boolean isExtaned() {
            return extaned;
        }

        /**
         * Only an id of "-3" marks this case; _localId is not consulted.
         */
        public boolean isNoNeedReward() {
            return "-3".equalsIgnoreCase(id);
        }

        /**
         * True when num is null, empty or "0"; num "0" is also the value canClick treats as
         * unrestricted.
         */
        public boolean isNumLimit() {
            return TextUtils.isEmpty(num) || "0".equalsIgnoreCase(num);
        }

        /**
         * True only when the count is above 0 and equals the parsed limit. num "5" with back_count
         * "5" gives true; num "0" gives false for any count, since a positive count cannot equal
         * 0.
         */
        public boolean isSoldOut() {
            int backCount = TextHelper.parseIntOrZero(back_count);
            int limit = TextHelper.parseIntOrZero(num);
            return backCount > 0 && backCount == limit; //限制不为0，并且已支持数量位限制量
        }

        public void setActual_fund(String actual_fund) {
            this.actual_fund = actual_fund;
        }

        public void setBack_count(String back_count) {
            this.back_count = back_count;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setExtaned(boolean extaned) {
            this.extaned = extaned;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIf_address(String if_address) {
            this.if_address = if_address;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        /**
         * Returns whether the stored text changed, comparing while ignoring case. From a null
         * start any non-null value counts as a change, and null to null does not.
         */
        public boolean setMoneyInput(String moneyInput) {
            boolean changed = false;
            if (this.moneyInput == null) {
                if (moneyInput != this.moneyInput) {
                    this.moneyInput = moneyInput;
                    changed = true;
                }
            } else if (!this.moneyInput.equalsIgnoreCase(moneyInput)) {
                this.moneyInput = moneyInput;
                changed = true;
            }
            return changed;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setRew_logo(List<String> rew_logo) {
            this.rew_logo = rew_logo;
        }

        public void setReward_day(String reward_day) {
            this.reward_day = reward_day;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void set_localId(String _localId) {
            this._localId = _localId;
        }

        /**
         * Fills id only while it is empty, so a server id already set is never replaced; setId has
         * no such guard.
         */
        public void updatetId(String id) {
            if (TextUtils.isEmpty(this.id)) {
                this.id = id;
            }
        }
    }
}
