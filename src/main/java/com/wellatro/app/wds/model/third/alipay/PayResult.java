/*
 * Extracts the resultStatus value from a payment SDK result string. It splits the string on
 * semicolons and takes the text between key={ and the last closing brace of the matching segment.
 */
package com.wellatro.app.wds.model.third.alipay;

import android.text.TextUtils;

/**
 * 支付宝 PayTask.pay 的结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
		}
	}

	/**
	 * 9000 成功，8000 处理中，其他为失败或取消；结果里没有时为 null
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		int end = content.lastIndexOf("}");
		// Example: for resultStatus={9000}, start is 0, the prefix length is 14 and end is 18, so
		// substring(14, 18) is 9000; a segment without braces yields null.
		if (start < 0 || end < start + prefix.length()) {
			return null;
		}
		return content.substring(start + prefix.length(), end);
	}
}
