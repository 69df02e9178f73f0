/*
 * Bounds-checked access helpers: each At overload returns the caller's default instead of throwing
 * for a null container or an absent index or key, Set ignores out-of-range writes, and Empty and
 * BothEmpty treat null like empty.
 */
package com.lanmerel.femv2.xml.mode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/// <summary>
/// 用于访问数组任意字段
/// </summary>
public class Element {

	/// <summary>
	/// 通用方法返回数组给定偏移处的值
	/// </summary>
	public static <T> T At(T[] arr, int index, T defaultValue) {
		if (arr == null)
			return defaultValue;
		if (index < 0)
			return defaultValue;
		if (index >= arr.length)
			return defaultValue;
		return arr[index];
	}

	/// <summary>
	/// 通用方法返回列表给定偏移处的值
	/// </summary>
	public static <T> T At(ArrayList<T> arr, int index, T defaultValue) {
		if (arr == null)
			return defaultValue;
		if (index < 0)
			return defaultValue;
		if (index >= arr.size())
			return defaultValue;
		return arr.get(index);
	}

	/// <summary>
	/// 通用方法返回哈希表中给定键的值
	/// </summary>
	public static <TK, TV> TV At(HashMap<TK, TV> hm, TK key, TV defaultValue) {
		// Tests containsKey rather than a null result, so a key stored with a null value yields
		// null, not the default.
		if (hm == null)
			return defaultValue;
		if (!hm.containsKey(key))
			return defaultValue;
		return hm.get(key);
	}

	/// <summary>
	/// 通用方法返回数组给定偏移处的值
	/// </summary>
	public static String At(String[] arr, int index, String defaultValue) {
		if (arr == null)
			return defaultValue;
		if (index < 0)
			return defaultValue;
		if (index >= arr.length)
			return defaultValue;
		return arr[index];
	}

	/// <summary>
	/// 通用方法给数组给定偏移处的值赋值
	/// </summary>
	public static String[] Set(String[] arr, int index, String newValue) {
		// Writes in place and returns the same array, so the return value need not be kept.
		if (arr == null)
			return arr;
		if (index < 0)
			return arr;
		if (index >= arr.length)
			return arr;
		arr[index] = newValue;
		return arr;
	}

	/// <summary>
	/// 分割字符串并返回给定偏移处的子串
	/// </summary>
	/// <param name="split">分隔符，按字面匹配</param>
	public static String At(String str, int index, String split, String defaultValue) {
		if (DotNetToJavaStringHelper.isNullOrEmpty(str))
			return defaultValue;
		// The limit -1 keeps trailing empty fields: At("a,,b,", 3, ",", "x") splits into a, empty,
		// b, empty and returns the empty string, while index 4 returns x. A null or empty str
		// returns the default before any split.
		String[] arr = str.split(Pattern.quote(split), -1);
		return At(arr, index, defaultValue);
	}

	/// <summary>
	/// 通用方法数组是否为空
	/// </summary>
	public static <T> boolean Empty(T[] arr) {
		if (arr == null)
			return true;
		if (arr.length == 0)
			return true;
		return false;
	}

	/// <summary>
	/// 通用方法列表是否为空
	/// </summary>
	public static <T> boolean Empty(ArrayList<T> arr) {
		if (arr == null)
			return true;
		if (arr.isEmpty())
			return true;
		return false;
	}

	/// <summary>
	/// <para>通用方法字符串是否为空</para>
	/// <para>两个参数同时为 null 或 isEmpty 返回 True</para>
	/// </summary>
	public static boolean BothEmpty(String str1, String str2) {
		return (DotNetToJavaStringHelper.isNullOrEmpty(str1) && DotNetToJavaStringHelper.isNullOrEmpty(str2));
	}

	/// <summary>
	/// 比较两个值的大小
	/// </summary>	
	public static int Compare(int v1, int v2) {
		// Returns -1 only when v1 is less than v2; equal values give 1, as a larger v1 does.
		return (v1 < v2) ? -1 : 1;
	}

}
