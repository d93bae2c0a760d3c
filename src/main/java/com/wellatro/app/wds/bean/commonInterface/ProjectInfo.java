/*
 * Declares the project id, image and name getters and extends Serializable, so every implementing
 * bean must keep all its non-transient fields serializable.
 */
package com.wellatro.app.wds.bean.commonInterface;

import java.io.Serializable;

/**
 * 项目信息接口，使展示的bean的类具有project信息可获取的能力
 */
public interface ProjectInfo extends Serializable {
    String getProjectId();

    String getProjectImage();

    String getProjectName();
}
