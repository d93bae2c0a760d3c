/*
 * Both state lookups ignore their argument and always return 0.
 */
package com.wellatro.app.wds.bean;

public class CommonBeanTools {
    public static int getProjectState(String proState) {
        return 0;
    }

    public static int getTopicState(String topicState) {
        return 0;
    }
}
