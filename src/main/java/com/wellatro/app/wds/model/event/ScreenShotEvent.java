/*
 * Bundles a screenshot, held both as a Bitmap and as a file path, with two string classifiers and
 * one share list entry. Each field is set independently through its setter and none is required,
 * so any of them may still be null when the event is read.
 */
package com.wellatro.app.wds.model.event;

import android.graphics.Bitmap;

import com.wellatro.app.wds.bean.ShareList;

public class ScreenShotEvent {
    private String path;
    private Bitmap bitmap;
    private String type;
    private String screen_type;
    /**
     * Package-visible, unlike the other fields, so code in this package can read or replace it
     * without going through the accessors.
     */
    ShareList.ShareListEntity.ListEntity item;

    public ShareList.ShareListEntity.ListEntity getItem() {
        return item;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getPath() {
        return path;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setItem(ShareList.ShareListEntity.ListEntity item) {
        this.item = item;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getScreen_type() {
        return screen_type;
    }

    public void setScreen_type(String screen_type) {
        this.screen_type = screen_type;
    }
}
