/*
 * Measures, writes, copies and deletes files under the app's storage folders. Their paths are
 * AppCache suffixes joined to external storage or, when that is unmounted, the internal files
 * directory. getDirectorySize recurses through folders and getTotalDirectorySize sums several;
 * getAppCacheSize feeds it two external folders. saveBytesToFile writes into getStorageDir's
 * non-public location, and deleteDirectory and clearDirectory call each other to empty and remove
 * a tree.
 */
package com.wellatro.app.wds.model.utils;

import android.content.Context;
import android.os.Environment;

import com.wellatro.app.wds.session.AppCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * 计算文件夹下所有文件的总大小
	 * @param fPath
	 * @return
	 */
	public static long getDirectorySize(String fPath) {
		long size = 0;
		File f = new File(fPath);

		// A missing path counts as 0; subdirectories are summed recursively and only file lengths
		// are added.
		if (f.exists()) {
			File flist[] = f.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getDirectorySize(flist[i].getAbsolutePath());
				}
				else {
					size = size + flist[i].length();
				}
			}
		}

		return size;
	}

	/**
	 * 计算所有路径文件的总大小
	 * @param fPathList
	 * @return
	 */
	public static long getTotalDirectorySize(List<String> fPathList) {
		long allSize = 0;
		// A null or empty list gives 0.
		if (fPathList != null && fPathList.size() > 0) {
			for (String fPath : fPathList) {
				allSize += getDirectorySize(fPath);
			}
		}
		return allSize;
	}

	public static File saveBytesToFile(Context context, byte[] rawData, String fPath) {
		File file = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			// With usePublic false getStorageDir falls back to the internal files directory rather
			// than null; fPath is appended to that string as is, with no separator added.
			File targetFile = new File(getStorageDir(context, false));
			if (!targetFile.exists()) {
				targetFile.mkdirs();
			}
			// Returns null if creating or writing the file failed.
			file = new File(getStorageDir(context, false) + fPath);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(rawData);
		} catch (Exception ex) {
			ex.printStackTrace();
			file = null;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
					// A failed close can leave buffered data unwritten, so it also reports
					// failure.
					file = null;
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return file;
	}

	public static String formatFileSize(long bytes) {
		// Always megabytes with up to two decimals: 1572864 bytes is 1.5 and prints 1.5M; 0 prints
		// 0M.
		double value = bytes * 1.0 / 1024 / 1024;
		DecimalFormat df = new DecimalFormat("0.##");
		return df.format(value) + "M";
	}

	public static String getStorageDir(Context context, boolean usePublic) {
		String result = null;
		// Mounted external storage wins regardless of usePublic; otherwise usePublic true gives
		// null and false gives the internal files directory.
		if (isExternalStorageMounted()) {
			result = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + AppCache.tempDirPath;
		}
		else if (!usePublic) {
			result = context.getFilesDir().getAbsolutePath() + AppCache.tempDirPath;
		}
		return result;
	}

	public static void copyFile(File src, File dest) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {

			// Parent directories are created only when dest does not exist yet. Copy errors are
			// logged and propagate, as do close errors.
			if (dest != null && !dest.exists()) {
				File temp = dest.getParentFile();
				temp.mkdirs();
			}
			in = new BufferedInputStream(new FileInputStream(src));
			out = new BufferedOutputStream(new FileOutputStream(dest));
			// Copies in 5 KB chunks until read returns -1.
			byte[] buffer = new byte[5 * 1024];
			int c;
			while ((c = in.read(buffer)) != -1) {
				out.write(buffer, 0, c);
			}
			out.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Other exceptions are wrapped so callers only see IOException.
			if (ex instanceof IOException) {
				throw (IOException) ex;
			}
			throw new IOException(ex);
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 判断外部存储是否可用，或者已经挂载
	 * @return
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 获取应用自己的存储中所有文件的总大小
	 * @return
	 */
	public static long getAppCacheSize() {

		List<String> allPathList = new ArrayList<>();
		// Both folders are taken from external storage even when it is not mounted; missing
		// folders add nothing.
		allPathList.add(Environment.getExternalStorageDirectory().getAbsolutePath() + AppCache.tempDirPath);
		allPathList.add(Environment.getExternalStorageDirectory().getAbsolutePath() + AppCache.imageLoaderDirPath);

		long fSize = getTotalDirectorySize(allPathList);

		return fSize;
	}

	/**
	 * 删除目录和目录下面全部文件
	 *
	 */
	public static void deleteDirectory(String myPath) {
		try {
			clearDirectory(myPath);
			String filePath = myPath.toString();
			File myFilePath = new File(filePath);
			// Runs after clearDirectory has emptied the folder, since File.delete fails on a
			// non-empty directory.
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空指定目录下的所有文件
	 *
	 */
	public static boolean clearDirectory(String myPath) {

		boolean flag = false;
		File file = new File(myPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!file.exists() || (!file.isDirectory())) {
			return false;
		}
		String[] tempList = file.list(); // 获取传入目录下所有文档及目录
		File temp = null;

		for (int i = 0; i < tempList.length; i++) {
			if (myPath.endsWith(File.separator)) {
				temp = new File(myPath + tempList[i]);
			} else {
				temp = new File(myPath + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();// 直接删除文件
			}
			if (temp.isDirectory()) {
				// Each subdirectory is emptied here and again inside deleteDirectory, which then
				// removes it.
				clearDirectory(myPath + "/" + tempList[i]);
				deleteDirectory(myPath + "/" + tempList[i]);// 删除子目录
				// The result is true only if a subdirectory was found; a folder holding only files
				// yields false even after deleting them.
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Closes the stream if there is one; a failure to close is only logged.
	 */
	public static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
