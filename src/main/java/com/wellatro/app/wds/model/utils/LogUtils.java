/*
 * Gates verbose logging: a LogSwitch decides when one is installed, and the static enabled flag
 * decides otherwise.
 */
package com.wellatro.app.wds.model.utils;

import android.util.Log;

/**
 * Log统一管理类
 */
public class LogUtils {

	// 是否需要打印log，未设置LogSwitch时使用
	public static boolean enabled = true;

	private static LogSwitch logSwitch;

	public static void setLogSwitch(LogSwitch logSwitch){
		LogUtils.logSwitch = logSwitch;
	}

	public static void logVerbose(String tag, String msg){
		if(isLoggable()){
			Log.v(tag, msg);
		}
	}

	public static boolean isLoggable(){
		// Passing null to setLogSwitch makes the enabled flag govern again.
		return (logSwitch != null) ? logSwitch.isEnabled() : enabled;
	}

	public interface LogSwitch{
		boolean isEnabled();
	}

}
