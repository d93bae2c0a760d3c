package com.wellatro.app.wds.model.request;

/**
 * 统计行为类型
 */

public class StatisticType {
    /**
     * 开始app
     */
    public static String START = "0";

    /**
     * 关闭app
     */
    public static String END = "1";
}
