/*
 * Supplies a selector wheel with the text of each list item, checking for SelectorItem before
 * AddressData and falling back to toString.
 */
package com.wellatro.app.wds.ui.adapter;

import android.content.Context;

import com.wellatro.app.address.wheel.adapter.TextWheelAdapter;
import com.wellatro.app.wds.bean.response.AddressData;
import com.wellatro.app.wds.bean.selector.SelectorItem;

import java.util.List;

/**
 * 选择器滚轮的适配器：SelectorItem 显示标题，地址显示名称，其余显示 toString。
 * 列表可以为 null，此时滚轮为空。
 */
public class SelectorWheelAdapter<T> extends TextWheelAdapter {

    private List<T> items;

    public SelectorWheelAdapter(Context context, List<T> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // index is expected to lie within getItemsCount.
        T item = items.get(index);
        if (item instanceof SelectorItem) {
            return ((SelectorItem) item).getTitle();
        }
        if (item instanceof AddressData) {
            return ((AddressData) item).getName();
        }
        // A null entry shows as an empty string instead of failing.
        return item != null ? item.toString() : "";
    }
}
