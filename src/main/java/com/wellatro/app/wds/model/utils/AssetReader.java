/*
 * Reads a whole asset file into memory and returns it as a UTF-8 string, or null when opening or
 * reading fails; the stream is closed either way.
 */
package com.wellatro.app.wds.model.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 读取 assets 下的文本文件（UTF-8）
 */
public class AssetReader {

    /**
     * 读不到时返回 null
     */
    public static String readAssetFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding only after all bytes are collected keeps a multi-byte character that is
            // split across two 4096-byte reads intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
