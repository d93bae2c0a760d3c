/*
 * Looks up a drawable ID by name in the app's own package. getIdentifier returns 0 when no such
 * drawable exists, and 0 is also returned if the lookup throws.
 */
package com.wellatro.app.wds.model.utils;

import android.content.Context;

/**
 * drawable资源辅助类
 */
public class ResourceUtils {
    
    public static int getDrawableId(Context context, String name){
        int i = 0;
        try {
            i = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }
}
