package com.lib.picture_selector.config;

/**
 * @description 选择模式
 */
public class SelectModeConfig {
    /** 单选 */
    public final static int SINGLE = 1;
    /** 多选 */
    public final static int MULTIPLE = 2;
}
