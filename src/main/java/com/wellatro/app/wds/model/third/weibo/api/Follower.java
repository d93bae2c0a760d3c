/*
 * Parses one page of a Weibo follower list from JSON into cursors, a total count and User objects.
 * The public parse returns null when the string is not valid JSON, after printing the stack trace.
 */
package com.wellatro.app.wds.model.third.weibo.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博粉丝列表
 *
 */
public class Follower {

	public int next_cursor;
	public int previous_cursor;
	public int total_number;

	public List<User> users;

	/**
	 * 使用JSON数据构造一个Follower对象
	 * @param jsonString JSON字符串
	 * @return Follower
	 */
	public static Follower parse(String jsonString) {
		Follower Follower = null;
		try {
			Follower = parse(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Follower;
	}

	/**
	 * 使用JSON数据构造一个Follower对象
	 * @param jsonObject JSON数据
	 * @return Follower Follower对象
	 */
	private static Follower parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		Follower follower = new Follower();

		// optInt yields 0 for any missing or non-numeric key, so an absent cursor reads as 0.
		follower.next_cursor = jsonObject.optInt("next_cursor");
		follower.previous_cursor = jsonObject.optInt("previous_cursor");
		follower.total_number = jsonObject.optInt("total_number");
		
		JSONArray jsonArray = jsonObject.optJSONArray("users");
		// users stays null when the array is absent or empty, so callers must check it for null.
		if (jsonArray != null && jsonArray.length() > 0) {
			follower.users = new ArrayList<User>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is serialised back to a string and parsed again by User.parse, so
				// every element must be a JSON object.
				User user = User.parse(jsonArray.optJSONObject(i)
						.toString());
				follower.users.add(user);
			}
		}

		return follower;
	}
	
}
