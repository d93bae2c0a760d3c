/*
 * Base class for request beans: each subclass turns its fields into a string-to-string HashMap
 * through getParams and is Serializable.
 */
package com.wellatro.app.wds.bean.request;

import java.io.Serializable;
import java.util.HashMap;

public abstract class Request implements Serializable {
	public abstract HashMap<String, String> getParams();
}
