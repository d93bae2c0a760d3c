/*
 * Holds one user's profile as a Response subclass, built from a server string by parse and read by
 * screens through getters and display helpers. Binding checks and the QQ, WeChat and Weibo uid
 * getters read the nested third_info record rather than the stored uid fields, and each uid getter
 * overwrites its field on every call. Some getter pairs share one field: id, ctime, tel, back_num
 * and favor_project_num each sit behind two names. Helpers choose a display name, shorten it,
 * filter by text, map gender to a drawable and judge cache age from timeStampLogin.
 */
package com.wellatro.app.wds.bean.userinfo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUtil;
import com.wellatro.app.wds.model.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserInfo_old extends Response {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "UserInfo";
	/**
	 * Relation codes: getRelationInt parses relation to compare with these, while isRelation_IDOL
	 * tests the string "1" directly.
	 */
	public static final int RELATION_NONE = -1;
	public static final int RELATION_IDOL = 1;

	private String uid_qq; // qq authentication
	private String uid_wechat; // wechat authentication
	private String uid_weibo; // weibo authentication
	private String uid_getui; // uid of getui
	private String relation; // 用户或偶像关注类型
	private String id; // 用户编号
	private String ctime;
	private String user_content;
	private String username;
	private String nickname; // 昵称
	private String icon;
	private String tel; // phone
	private String email; // email
	private String birthday; // 生日
	private String province; // 省份
	private String city; // 城市 居住
	private String gender; // 性别
	private String jobs; // 专业技能 工作
	private String duty; // 专业技能 职业
	/**
	 * Filled under the JSON key "tags"; getTags may clear this list in place and refill it from
	 * sTags.
	 */
	@SerializedName("tags")
	private List<String> tags = new ArrayList<String>();
	/**
	 * String form such as ["a","b"], turned into the tags list by getTags.
	 */
	private String sTags;
	private String hometown_province; // 省份 老家
	private String hometown_city; // 城市 老家
	private String hometown_country; // 国别 老家
	private String live_country; // 国别 居住
	private String live_province; // 省份 居住
	private String live_city; // 城市 居住
	private String role; // permission
	private String fans_number; // 粉丝数
	private String favor_project_num; // 喜欢的项目个数
	private String post_num;
	private String idol_number; // 关注数
	private String back_num; // 支持数
	private String remarkname; // 备注名

	/**
	 * Starts as an empty ThirdInfo, but setThirdInfo or parsing can make it null, so every reader
	 * checks it first.
	 */
	private ThirdInfo third_info = new ThirdInfo(); // 第三方信息

	private long creat_time;
	/**
	 * Epoch milliseconds; 0 when never set, which makes isCacheOutDate report the cache as
	 * outdated.
	 */
	private long timeStampLogin;

	public static final String GENDER_MAN = "男";
	public static final String GENDER_WOMAN = "女";

	public String getNicknameQQ() {
		return third_info != null ? third_info.getNicknameQQ() : "";
	}

	public String getNicknameWechat() {
		return third_info != null ? third_info.getNicknameWechat() : "";
	}

	public String getNicknameWeibo() {
		return third_info != null ? third_info.getNicknameWeibo() : "";
	}

	public ThirdInfo getThirdInfo() {
		return third_info;
	}

	public String getIconQQ() {
		return third_info != null ? third_info.getIconQQ() : "";
	}

	public String getIconWechat() {
		return third_info != null ? third_info.getIconWechat() : "";
	}

	public String getIconWeibo() {
		return third_info != null ? third_info.getIconWeibo() : "";
	}

	public boolean hasBindQQ() {
		// Bound only when the QQ sub-record exists and its openid is non-empty; the WeChat and
		// Weibo checks below follow the same rule.
		return third_info != null && third_info.getQq() != null && !TextUtils.isEmpty(third_info.getQq().getOpenid());
	}

	public boolean hasBindWechat() {
		return third_info != null && third_info.getWechat() != null && !TextUtils.isEmpty(third_info.getWechat().getOpenid());
	}

	public boolean hasBindWeibo() {
		return third_info != null && third_info.getWeibo() != null && !TextUtils.isEmpty(third_info.getWeibo().getOpenid());
	}

	public boolean hasBindPhone() {
		return !TextUtils.isEmpty(tel);
	}

	public boolean hasBindEmail() {
		return !TextUtils.isEmpty(email);
	}

	public boolean hasPassword() {
		// Reports false whatever the fields hold.
		return false;
	}

	public void setRemarkname(String remarkname) {
		this.remarkname = remarkname;
	}
	public String getHometown_city() {
		return hometown_city;
	}

	public String getRemarkname() {
		return remarkname;
	}

	public void setHometown_city(String hometown_city) {
		this.hometown_city = hometown_city;
	}
	public String getHometown_province() {
		return hometown_province;
	}

	public void setHometown_province(String hometown_province) {
		this.hometown_province = hometown_province;
	}
	
	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public List<String> getTags() {
		// Example: sTags ["a","b"] is stripped to a,b and split into "a" and "b". sTags is stored
		// back stripped, so later calls give the same list. Spaces after commas are kept, so a, b
		// gives " b". Empty or null sTags leaves tags as it is.
		if(!TextUtils.isEmpty(sTags)){
			sTags = sTags.replace("[", "");
			sTags = sTags.replace("]", "");
			sTags = sTags.replace("\"", "");
			tags.clear();
			String[] array = sTags.split(",");
			tags.addAll(Arrays.asList(array));
		}
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public String getsTags() {
		return sTags;
	}

	public void setsTags(String sTags) {
		this.sTags = sTags;
	}
	public String getUid_qq() {
		// Reset to "" each call, then replaced by the openid, which can itself be null; a value
		// from setUid_qq is never returned.
		uid_qq="";
		if (third_info != null && third_info.getQq() != null){
			uid_qq = third_info.getQq().getOpenid();
		}
		return uid_qq;
	}

	public void setUid_qq(String uid_qq) {
		this.uid_qq = uid_qq;
	}

	public String getUid_wechat() {
		uid_wechat="";
		if (third_info != null && third_info.getWechat() != null){
			uid_wechat = third_info.getWechat().getOpenid();
		}
		return uid_wechat;
	}

	public void setUid_wechat(String uid_wechat) {
		this.uid_wechat = uid_wechat;
	}

	public String getUid_weibo() {
		uid_weibo="";
		if (third_info != null && third_info.getWeibo() != null){
			uid_weibo = third_info.getWeibo().getOpenid();
		}
		return uid_weibo;
	}

	public void setUid_weibo(String uid_weibo) {
		this.uid_weibo = uid_weibo;
	}

	public String getUid_getui() {
		return uid_getui;
	}

	public void setUid_getui(String uid_getui) {
		this.uid_getui = uid_getui;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getUser_content() {
		return user_content;
	}

	public void setUser_content(String user_content) {
		this.user_content = user_content;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * Same ctime field as getCtime, under a second name.
	 */
	public String getAction_time() {
		return ctime;
	}

	public void setAction_time(String ctime) {
		this.ctime = ctime;
	}

	public String getRelation() {
		return relation;
	}

	public int getRelationInt() {
		// Null or non-numeric relation yields 0, not RELATION_NONE (-1).
		int iRelation = 0;
		try {
			iRelation = Integer.parseInt(relation);
		} catch (Exception e) {
		}
		return iRelation;
	}

	public boolean isRelation_IDOL() {
		return "1".equalsIgnoreCase(relation);
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Copies only relation, and only when the incoming value is non-null; all other fields stay
	 * unchanged.
	 */
	public void updateUserInfo(UserInfo_old userInfo) {
		if (userInfo != null && userInfo.getRelation() != null) {
			this.relation = userInfo.getRelation();
		}
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * 用户名超过12个字符时截断并加上省略号
	 */
	public String getName() {
		// Example: a 16-character username gives its first 12 characters plus "..."; a null
		// username stays null.
		return username != null && username.length() > 12 ? username.substring(0, 12) + "..." : username;
	}

	public String getUser_id() {
		return id;
	}

	public void setUser_id(String id) {
		this.id = id;
	}

	public String getIcon_url() {
		return icon;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getNickname() {
		return nickname;
	}

	public String getShowName() {
		// Order: remarkname when non-empty and relation is "1", else nickname when non-empty, else
		// username, which may be null.
		return !TextUtils.isEmpty(remarkname) && isRelation_IDOL() ? remarkname : !TextUtils.isEmpty(nickname) ? nickname : username;
	}

	public boolean isSameUser(String userId) {
		// Compared with id ignoring case; a null or empty userId is never the same user.
		return !TextUtils.isEmpty(userId) && userId.equalsIgnoreCase(getUser_id());
	}

	public void setName(String name) {
		this.username = name;
	}

	public void setIcon_url(String icon_url) {
		this.icon = icon_url;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return tel;
	}

	public void setPhone(String phone) {
		this.tel = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLive_country() {
		return live_country;
	}

	public int getGenderImage() {
		return getGenderImage(gender);
	}

	public String getLive_province() {
		return live_province;
	}

	public String getLive_city() {
		return live_city;
	}

	public String getHometown_country() {
		return hometown_country;
	}

	public void setLive_country(String live_country) {
		this.live_country = live_country;
	}

	public void setLive_province(String live_province) {
		this.live_province = live_province;
	}

	public void setLive_city(String live_city) {
		this.live_city = live_city;
	}

	public void setHometown_country(String hometown_country) {
		this.hometown_country = hometown_country;
	}

	public String getJobs() {
		return jobs;
	}

	public void setJobs(String jobs) {
		this.jobs = jobs;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getFans_number() {
		// Null or empty counts read as "0"; back_num and favor_project_num get no such default.
		return TextUtils.isEmpty(fans_number) ? "0" : fans_number;
	}

	public void setFans_number(String fans_number) {
		this.fans_number = fans_number;
	}
	
	public String getPost_num() {
		return TextUtils.isEmpty(post_num) ? "0" : post_num;
	}

	public void setPost_num(String post_num) {
		this.post_num = post_num;
	}
	
	public String getBack_num() {
		return back_num;
	}

	public void setBack_num(String back_num) {
		this.back_num = back_num;
	}
	public String getFavor_project_num() {
		return favor_project_num;
	}

	public void setFavor_project_num(String favor_project_num) {
		this.favor_project_num = favor_project_num;
	}

	/**
	 * Reads the same favor_project_num field as getFavor_project_num.
	 */
	public String getFollow_number() {
		return favor_project_num;
	}

	public void setFollow_number(String follow_number) {
		this.favor_project_num = follow_number;
	}

	public String getIdol_number() {
		return TextUtils.isEmpty(idol_number) ? "0" : idol_number;
	}

	public void setIdol_number(String idol_number) {
		this.idol_number = idol_number;
	}

	/**
	 * Reads the same back_num field as getBack_num.
	 */
	public String getSupport_number() {
		return back_num;
	}

	public void setSupport_number(String support_number) {
		this.back_num = support_number;
	}

	public static int getGenderImage(String sex) {
		// Returns 0 when sex matches neither constant, including null, so callers get no drawable
		// id.
		int id = 0;
		if (GENDER_MAN.equalsIgnoreCase(sex)) {
			id = R.drawable.icon_male;
		} else if (GENDER_WOMAN.equalsIgnoreCase(sex)) {
			id = R.drawable.icon_female;
		}
		return id;
	}

	public void setThirdInfo(ThirdInfo third_info) {
		this.third_info = third_info;
	}

	public boolean isCacheOutDate() {
		boolean res = false;
		try {
			// Whole days since login, rounded down: 8.5 days ago gives 8, which is outdated;
			// exactly 7 days gives 7 and is not.
			int days = (int) ((System.currentTimeMillis() - timeStampLogin) / 1000 / 60 / 60 / 24);
			LogUtils.logVerbose(TAG, "days : " + days);
			if (days > 7) {
				res = true;
			}
		} catch (Exception e) {
		}
		return res;
	}

	public boolean hasUserId() {
		return !TextUtils.isEmpty(getUser_id());
	}

	public boolean contains(String constraint) {
		boolean result = false;
		if (!TextUtils.isEmpty(constraint)) {
			// Matches against the shortened display name, so text found only after the twelfth
			// character of username does not match; nickname is searched whole. Both sides are
			// lower-cased.
			String name = getName();
			String nickname = getNickname();

			if ((name != null && name.toLowerCase().contains(constraint.toLowerCase())) || (nickname != null && nickname.toLowerCase().contains(constraint.toLowerCase()))) {
				result = true;
			}
		}
		return result;
	}

	public static UserInfo_old parse(String strResult) {
		// Any exception from ResponseUtil.parseObject gives null, so callers must check the
		// result.
		UserInfo_old info = null;
		try {
			info = ResponseUtil.parseObject(strResult, UserInfo_old.class);
		} catch (Exception e) {
		}
		return info;
	}
	
	public void setTimeStampLogin(long timeStampLogin) {
		this.timeStampLogin = timeStampLogin;
	}

	public long getCreat_time() {
		return creat_time;
	}

	public void setCreat_time(long creat_time) {
		this.creat_time = creat_time;
	}

	public long getTimeStampLogin() {
		return timeStampLogin;
	}

	public void clearWechatInfo() {
		// Dropping the sub-record makes hasBindWechat false and getUid_wechat return ""; the Weibo
		// and QQ clears below work the same way.
		if (third_info != null){
			third_info.setWechat(null);
		}
	}

	public void clearWeiboInfo() {
		if (third_info != null){
			third_info.setWeibo(null);
		}
	}

	public void clearQQInfo() {
		if (third_info != null){
			third_info.setQq(null);
		}
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
