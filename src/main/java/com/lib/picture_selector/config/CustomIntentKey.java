/*
 * Holds the string keys that an Intent carries for an activity result: image offsets, crop aspect
 * ratio, output width and height, custom extra data and output path. Sender and receiver must use
 * the same constants.
 */
package com.lib.picture_selector.config;

/**
 * @description 自定义ActivityResult回调时Intent的key
 */
public class CustomIntentKey {
    /**
     * 图片水平和垂直方向的坐标偏移量Key
     */
    public static final String EXTRA_OFFSET_X = "offsetX";
    public static final String EXTRA_OFFSET_Y = "offsetY";
    /**
     * 图片裁剪框的高宽比例
     */
    public static final String EXTRA_ASPECT_RATIO = "aspectRatio";
    /**
     * 定义输出文件的图片宽高
     */
    public static final String EXTRA_IMAGE_HEIGHT = "imageHeight";
    public static final String EXTRA_IMAGE_WIDTH = "imageWidth";
    /** 自定义额外参数 */
    public static final String EXTRA_CUSTOM_EXTRA_DATA = "customExtraData";
    /** 输出文件路径 */
    public static final String EXTRA_OUT_PUT_PATH = "outPutPath";
}
