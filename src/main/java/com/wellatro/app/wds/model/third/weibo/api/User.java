/*
 * Parses a users/show JSON reply into a User, keeping only the nickname and the avatar URL.
 */
package com.wellatro.app.wds.model.third.weibo.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博用户信息（users/show 接口的应答）
 *
 */
public class User {

	/** 用户昵称 */
	public String screen_name;
	/** 用户头像地址（中图），50×50像素 */
	public String profile_image_url;

	/**
	 * 使用JSON数据构造一个User对象
	 * @param jsonString JSON字符串
	 * @return User，不是有效的JSON时为 null
	 */
	public static User parse(String jsonString) {
		User user = null;
		try {
			user = parse(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	private static User parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		User user = new User();
		// Missing fields become empty strings, never null.
		user.screen_name = jsonObject.optString("screen_name", "");
		user.profile_image_url = jsonObject.optString("profile_image_url", "");
		return user;
	}
}
