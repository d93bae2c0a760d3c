/*
 * Serves a caller-owned list of ready-made Views as ViewPager pages, using each View itself as the
 * page key.
 */
package com.wellatro.app.wds.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页和轮播图共用的 ViewPager 适配器，每页就是列表中的一个 View。
 * 列表由调用方持有，改动后调用 notifyDataSetChanged。
 */
public class GuideAdapter extends PagerAdapter {

    private List<View> views;

    public GuideAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list means no pages.
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the View as its key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // 同一个 View 可能还挂在旧的父布局上，先移除再加入
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 列表变化后让 ViewPager 重新创建所有页面
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and re-add all current pages, so
        // list changes show at once.
        return POSITION_NONE;
    }
}
