/*
 * Holds a server reply envelope: a status kept both as text and as an int, a message, and a raw
 * JSON data string that getData cleans before returning it. Gson fills the fields through the
 * SerializedName mappings, and both getStatus and setStatusStr re-derive the int from the text.
 */
package com.wellatro.app.wds.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseInfo implements Serializable {
	private final static long serialVersionUID = 1;
	@SerializedName("a")
	private int status = -3;
	@SerializedName("status")
	private String statusStr;
	private String message;
	private String data;

	public BaseInfo() {
	}

	/**
	 * Turns empty JSON arrays, empty objects and empty string values into null, so {"x":[],"y":""}
	 * becomes {"x":null,"y":null}.
	 */
	private String filterData(String data) {
		String filtered = data;
		try {
			filtered = filtered.replaceAll("\\[\\]", "null");
			filtered = filtered.replaceAll("\\{\\}", "null");
			filtered = filtered.replaceAll(":\"\"", ":null");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filtered;
	}

	public String getData() {
		if (!TextUtils.isEmpty(data)) {
			return filterData(data);
		}
		return data;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Re-parses statusStr on every call; when it is null or not numeric, the last stored int
	 * (initially -3) is kept.
	 */
	public int getStatus() {
		try {
			status = Integer.parseInt(statusStr);
		} catch (Exception e) {
		}
		return status;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public boolean isFailed() {
		return "2".equalsIgnoreCase(statusStr) || 2 == status;
	}

	public boolean isSuccess() {
		return "0".equalsIgnoreCase(statusStr) || "ok".equalsIgnoreCase(statusStr) || 0 == status;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
		try {
			status = Integer.parseInt(statusStr);
		} catch (Exception e) {
		}
	}
}
