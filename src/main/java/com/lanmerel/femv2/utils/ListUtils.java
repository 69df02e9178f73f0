package com.lanmerel.femv2.utils;

import java.util.List;

/**
 * 针对List的工具类
 */

public class ListUtils {

    /**
     * List是否为null或长度为0
     */
    public static <V> boolean isEmpty(List<V> list) {
        return list == null || list.size() == 0;
    }
}
