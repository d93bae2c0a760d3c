/*
 * Saves bitmaps to files and prepares screenshot files in a folder on external storage.
 * createScreenshotFile names a file by item id or current time inside getScreenshotDir, which
 * getExternalDir creates on demand. saveBitmap encodes a bitmap, re-encodes it as JPEG at falling
 * quality while it exceeds maxSizeKb, writes it, then asks the media scanner to index it.
 */
package com.wellatro.app.wds.model.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.wellatro.app.wds.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bitmap手机截屏保存Utils
 */
public class ScreenshotUtils {
	
	/**
	 * Kilobyte limit checked by saveBitmap's compression loop.
	 */
	public static int maxSizeKb = 1500;//压缩到多少kb
	public static int maxWidth = 720;
	public static int maxHeight = 480;
	public static int quality = 100;

	/**
	 * 保存图片并通知系统扫描；写入失败时不通知，返回 false
	 * 
	 * @param bm
	 * @param fullPath
	 */
	public static boolean saveBitmap(Bitmap bm, String fullPath) {
		// 首先保存图片
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// This local shadows the static quality field, so each call starts at 100.
			int quality = 100;
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			// The first encoding is PNG, which ignores quality. Integer division floors to whole
			// kilobytes; quality steps 90, 80 and down to 0, where the loop stops even if the data
			// is still over the limit.
			while (out.toByteArray().length / 1024 > maxSizeKb && quality > 0){//先压缩质量
				out.reset();
				quality -= 10;//每次都减少10
				bm.compress(Bitmap.CompressFormat.JPEG, quality, out);//按quality压缩，数据存放到out中
			}
			FileOutputStream fos = new FileOutputStream(fullPath);
			try {
				fos.write(out.toByteArray());
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		//通知系统有新的图片
		App.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fullPath)));
		return true;
	}

	public static File createDefaultScreenshotFile(Context context) {
		return createScreenshotFile(context, null);
	}
	
	public static File createScreenshotFile(Context context, @Nullable String itemId) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String date = formatter.format(new Date());

		// A non-empty itemId names the file after the id.
		// Otherwise the name is the current time to the second.
		if (!TextUtils.isEmpty(itemId)) {
			date = itemId;
		}

		// getScreenshotDir ends with a slash, so plain concatenation forms the path; a failed
		// createNewFile is logged and the File is still returned.
		File file = new File(getScreenshotDir(context) + date + ".jpg");
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
	
	/**
	 * 获取保存图片的位置
	 *
	 * @param context
	 * @return
	 */
	public static String getScreenshotDir(Context context) {
		return getExternalDir("weidashang/screenshots/");
	}

	/**
	 * 获取外部存储下的目录，不存在时创建
	 *
	 * @param sdcardPath
	 * @return
	 */
	public static String getExternalDir(String sdcardPath) {
		File appDir = null;
		String root = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(root) && TextUtils.isEmpty("")) {
			root = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			root = "";
		}
		// When storage is unmounted root is empty and the folder is made under the filesystem
		// root.
		appDir = new File(root + "/" + sdcardPath);

		appDir.mkdirs();

		return appDir.getAbsolutePath() + "/";
	}

}
