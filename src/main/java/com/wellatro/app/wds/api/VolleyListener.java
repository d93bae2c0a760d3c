/*
 * Callback receiving each response or network failure as a BaseInfo.
 */
package com.wellatro.app.wds.api;

import com.android.volley.Response;
import com.wellatro.app.wds.bean.BaseInfo;

public interface VolleyListener extends Response.ErrorListener {
	public void onResponse(BaseInfo response);
}
