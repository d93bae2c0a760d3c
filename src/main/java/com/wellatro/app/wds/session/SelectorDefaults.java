/*
 * Shared static selector data: a fixed item with key "1" and a constant title, plus a sign-in list
 * that starts null.
 */
package com.wellatro.app.wds.session;

import com.wellatro.app.wds.bean.project.SignInItemInfo;
import com.wellatro.app.wds.bean.selector.SelectorItem;

import java.util.List;

public class SelectorDefaults {

	public static List<SignInItemInfo> signInItems = null;

	/**
	 * getIdCardItem returns this same public, non-final instance.
	 */
	public static SelectorItem idCardItem = new SelectorItem() {
		@Override
		public String getKey() {
			return "1";
		}

		@Override
		public String getTitle() {
			return "身份证";
		}
	};

	public static SelectorItem getIdCardItem() {
		return idCardItem;
	}
}
