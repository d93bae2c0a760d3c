/*
 * Declares the shown name and user id getters and extends Serializable, so implementing beans must
 * keep their non-transient fields serializable.
 */
package com.wellatro.app.wds.bean.commonInterface;

import java.io.Serializable;

/**
 * 用户信息接口，使展示的bean的类具有用户信息可获取的能力
 */
public interface UserInfoInterface extends Serializable {
    String getShowName();

    String getUser_id();
}
