/*
 * Provides a code and country entry that can be used as a SelectorItem, with the code as key and
 * the country name as title.
 */
package com.wellatro.app.wds.bean;

import com.wellatro.app.wds.bean.selector.SelectorItem;

/**
 * 地区信息
 */
public class CountryInfo implements SelectorItem {
	public static final String TAG = "CountryInfo";
	private final static long serialVersionUID = -5625098980109423221L;
	private static CountryInfo countryInfo;
	private String code, country;

	/**
	 * Lazily builds one shared instance with code 86 the first time it is called. Its setters are
	 * public, so changing it changes the default that every later caller gets.
	 */
	public static CountryInfo defaultCountry() {
		if (null == countryInfo) {
			countryInfo = new CountryInfo();
			countryInfo.setCode("86");
			countryInfo.setCountry("中国大陆");
		}
		return countryInfo;
	}

	public String getCode() {
		return code;
	}

	public String getCountry() {
		return country;
	}

	@Override
	public String getKey() {
		return code;
	}

	@Override
	public String getTitle() {
		return country;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
