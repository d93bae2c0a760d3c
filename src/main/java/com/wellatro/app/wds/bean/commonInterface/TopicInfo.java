/*
 * Declares the topic id, image and name getters and extends Serializable, so every implementing
 * bean must keep its non-transient fields serializable.
 */
package com.wellatro.app.wds.bean.commonInterface;

import java.io.Serializable;

/**
 * 话题信息接口，使展示的bean的类具有话题信息可获取的能力
 */
public interface TopicInfo extends Serializable {
    String getTopicId();

    String getTopicImage();

    String getTopicName();
}
