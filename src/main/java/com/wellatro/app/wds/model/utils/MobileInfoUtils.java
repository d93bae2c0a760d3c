/*
 * Returns the same device information as MobileUtils.getMobileInfo by delegating the call to it
 * directly.
 */
package com.wellatro.app.wds.model.utils;

import android.content.Context;

import com.wellatro.app.wds.bean.MobileInfo;

/**
 * 设备信息，与 MobileUtils.getMobileInfo 是同一份
 */
public class MobileInfoUtils {

    public static MobileInfo getMobileInfo(Context context) {
        return MobileUtils.getMobileInfo(context);
    }
}
