/*
 * Empty Serializable base type that the response beans extend.
 */
package com.wellatro.app.wds.bean.response;

import java.io.Serializable;

public class Response implements Serializable {

}
