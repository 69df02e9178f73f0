/*
 * Two int levels for recorded video quality: low 0, high 1.
 */
package com.lib.picture_selector.config;

/**
 * 录像视频质量
 */
public class VideoQuality {
    public static final int VIDEO_QUALITY_LOW = 0;
    public static final int VIDEO_QUALITY_HIGH = 1;
}
