/*
 * Keeps process-wide static lists for carousel, project, topic, reward and category items, plus a
 * map of selector lists keyed by tag. The list fields are created once and never reassigned:
 * setters clear and refill them in place, and getters return those same live lists, so a list a
 * caller got earlier shows later updates. clear empties only the selector map, and the other lists
 * keep their contents.
 */
package com.wellatro.app.wds.bean;

import android.text.TextUtils;

import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.bean.response.ResponseRewardList;
import com.wellatro.app.wds.bean.response.ResponseTopicList;
import com.wellatro.app.wds.bean.selector.SelectorItem;
import com.wellatro.app.wds.ui.view.carouseview.CarouselItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CacheData {
    private static List<CarouselItemInfo> arrCarouselItemInfos = new ArrayList<>();
    private static List<ResponseProjectList.ProjectItem> arrProjectList = new ArrayList<>();
    private static List<ResponseTopicList.TopicItem> arrTopicList = new ArrayList<>();
    private static List<ResponseRewardList.RewardItem> arrRewards = new ArrayList<>();
    private static List<ProjectCategoryList.CategoryListBean> arrCategory = new ArrayList<>();

    /**
     * Each tag maps to one selector list; getSelectorList fills in an empty list for a missing
     * tag, and saveSelectorList replaces the stored list wholesale.
     */
    private static HashMap<String, List<? extends SelectorItem>> mapSelectors = new HashMap<>();

    public static void clear() {
        if (mapSelectors != null) {
            mapSelectors.clear();
        }
    }

    public static List<CarouselItemInfo> getArrCarouselItemInfos() {
        return arrCarouselItemInfos;
    }

    public static List<ProjectCategoryList.CategoryListBean> getArrCategory() {
        return arrCategory;
    }

    public static List<ResponseProjectList.ProjectItem> getArrProjectList() {
        return arrProjectList;
    }

    public static List<ResponseRewardList.RewardItem> getArrRewards() {
        return arrRewards;
    }

    public static List<ResponseTopicList.TopicItem> getArrTopicList() {
        return arrTopicList;
    }

    /**
     * A null or empty tag returns null. Any other tag always returns a list, creating and storing
     * an empty one when the tag is absent or mapped to null.
     */
    public static List<? extends SelectorItem> getSelectorList(String tag) {
        List<? extends SelectorItem> selectorList = null;
        if (!TextUtils.isEmpty(tag)) {
            if (!mapSelectors.containsKey(tag) || null == mapSelectors.get(tag)) {
                mapSelectors.put(tag, new ArrayList<SelectorItem>());
            }
            selectorList = mapSelectors.get(tag);
        }
        return selectorList;
    }

    /**
     * True only when both the carousel list and the project list hold at least one item; topics,
     * rewards and categories are not checked.
     */
    public static boolean hasIndexCache() {
        return (arrCarouselItemInfos.size() > 0 && arrProjectList.size() > 0);
    }

    /**
     * Ignores an empty tag or a null list, so a null argument never removes an existing entry.
     */
    public static void saveSelectorList(String tag, List<? extends SelectorItem> selectorList) {
        if (!TextUtils.isEmpty(tag) && null != selectorList) {
            mapSelectors.put(tag, selectorList);
        }
    }

    /**
     * A null argument leaves the current carousel items in place; the project and topic setters
     * behave the same way.
     */
    public static void setArrCarouselItemInfos(List<CarouselItemInfo> arrCarouselItemInfos) {
        if (null != arrCarouselItemInfos) {
            CacheData.arrCarouselItemInfos.clear();
            CacheData.arrCarouselItemInfos.addAll(arrCarouselItemInfos);
        }
    }

    /**
     * Clears before the null check, so a null argument leaves the category list empty; the reward
     * setter behaves the same way.
     */
    public static void setArrCategory(List<ProjectCategoryList.CategoryListBean> arrCategory) {
        CacheData.arrCategory.clear();
        if (null != arrCategory) {
            CacheData.arrCategory.addAll(arrCategory);
        }
    }

    public static void setArrProjectList(List<ResponseProjectList.ProjectItem> arrProjectList) {
        if (null != arrProjectList) {
            CacheData.arrProjectList.clear();
            CacheData.arrProjectList.addAll(arrProjectList);
        }
    }

    public static void setArrRewards(List<ResponseRewardList.RewardItem> arrRewards) {
        CacheData.arrRewards.clear();
        if (null != arrRewards) {
            CacheData.arrRewards.addAll(arrRewards);
        }
    }

    public static void setArrTopicList(List<ResponseTopicList.TopicItem> arrTopicList) {
        if (null != arrTopicList) {
            CacheData.arrTopicList.clear();
            CacheData.arrTopicList.addAll(arrTopicList);
        }
    }
}
