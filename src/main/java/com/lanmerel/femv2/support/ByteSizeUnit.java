/*
 * String labels for byte size units, from bytes up through terabytes, as plain constants.
 */
package com.lanmerel.femv2.support;

public class ByteSizeUnit {
	public static final String BYTE = "B";
	public static final String KILO_BYTE = "KB";
	public static final String MEGA_BYTE = "MB";
	public static final String GIGA_BYTE = "GB";
	public static final String TRILLION_BYTE = "TB";
}
