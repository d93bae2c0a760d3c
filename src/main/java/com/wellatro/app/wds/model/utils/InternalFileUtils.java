/*
 * Reads and writes whole text files in the app's private internal storage through
 * Context.openFileInput and openFileOutput; writeFile replaces earlier content because
 * MODE_PRIVATE does not append.
 */
package com.wellatro.app.wds.model.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class InternalFileUtils {

	public static String readFile(String strFileName, Context context) {
		String content = "";

		try {
			FileInputStream fileInputStream = context.openFileInput(strFileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The buffer is sized by available() and filled by one read, then decoded as UTF-8; a
			// missing file or I/O error gives an empty string.
			byte[] buf = new byte[fileInputStream.available()];
			fileInputStream.read(buf);
			out.write(buf, 0, buf.length);
			fileInputStream.close();
			out.close();
			content = new String(out.toByteArray(), "UTF-8");
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

		return content;
	}

	public static void writeFile(String strFileName, String strContent, Context context) {
		try {
			FileOutputStream fileOutputStream = context.openFileOutput(strFileName, Context.MODE_PRIVATE);
			// getBytes() uses the platform default charset.
			fileOutputStream.write(strContent.getBytes());
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
