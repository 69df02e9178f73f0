/*
 * Names preference keys as string constants for use by callers.
 */
package com.lanmerel.femv2.utils;

public interface SharedDataKeys {
    String KEY_FIRST_IN = "FIRST_IN";
    String KEY_VERSION = "VERSION";
    String KEY_LOAD_RES = "load_res";
}
