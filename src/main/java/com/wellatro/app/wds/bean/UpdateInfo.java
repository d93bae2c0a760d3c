/*
 * Holds the result of an update check: a state string, a download URL, a version name, a title,
 * content text and ctime. It is built by parse from JSON. getAlertTitle and getAlertContent turn a
 * missing title or content into "" for display, and two accessor pairs alias existing fields.
 */
package com.wellatro.app.wds.bean;

import android.text.TextUtils;

import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUtil;

public class UpdateInfo extends Response {

	private static final long serialVersionUID = 1L;

	/**
	 * The states are strings, not ints, so compare them with equals against update_state.
	 */
	public static final String UPDATE_MUST = "1";
	public static final String UPDATE_HAVE = "0";
	public static final String UPDATE_NONE = "-1";

	private String ctime;
	private String update_state;
	private String update_url;
	private String version_name;
	private String update_title;
	private String update_content;

	/**
	 * Returns null whenever parsing throws.
	 */
	public static UpdateInfo parse(String jsonString) {
		try {
			return ResponseUtil.parseObject(jsonString, UpdateInfo.class);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Null and empty both come back as "", so the result can go straight into a text view.
	 */
	public String getAlertContent() {
		return TextUtils.isEmpty(update_content)?"":update_content;
	}

	public String getAlertTitle() {
		return TextUtils.isEmpty(update_title)?"":update_title;
	}

	public String getCtime() {
		return ctime;
	}

	/**
	 * Alias of getCtime; setTime likewise writes ctime.
	 */
	public String getTime() {
		return ctime;
	}

	public String getUpdate_content() {
		return update_content;
	}

	public String getUpdate_state() {
		return update_state;
	}

	/**
	 * Alias of getUpdate_state; setUpdate_status writes the same field.
	 */
	public String getUpdate_status() {
		return update_state;
	}

	public String getUpdate_title() {
		return update_title;
	}

	public String getUpdate_url() {
		return update_url;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setTime(String ctime) {
		this.ctime = ctime;
	}

	public void setUpdate_content(String update_content) {
		this.update_content = update_content;
	}
	public void setUpdate_state(String update_state) {
		this.update_state = update_state;
	}

	public void setUpdate_status(String update_state) {
		this.update_state = update_state;
	}

	public void setUpdate_title(String update_title) {
		this.update_title = update_title;
	}

	public void setUpdate_url(String update_url) {
		this.update_url = update_url;
	}
}
