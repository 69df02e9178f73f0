/*
 * Splits a delimited line whose first field is a section key and whose other fields are values,
 * and converts full-width characters to half-width.
 */
package com.lanmerel.femv2.xml.reader;

import java.util.ArrayList;

public class Spliter {
	static private ArrayList<String> xml_separator = new ArrayList<String>();

	static {
		xml_separator.add("</N>");

		for (int i = 0; i < 31; i++) {
			xml_separator.add("</" + String.valueOf(i) + ">");
			xml_separator.add("</" + String.valueOf(i) + "B>");
			xml_separator.add("</" + String.valueOf(i) + "b>");
		}
	}

	public static String[] split(String str, String fs, int limit) {
		if (str == null || str.trim().equals(""))
			return null;

		String[] strs;
		if (limit <= 0) {
			strs = str.split(fs);
		} else {
			// 转义的逗号先替换，避免被拆分
			str = str.replace("\\,", "|||");
			strs = str.split(fs, limit);
		}

		if (strs == null)
			return strs;

		// Section Key
		for (int i = 0; i < strs.length; i++) {
			if (i == 0) {
				// 把段名做了转换
				strs[0] = ToDbc(strs[0]);
				strs[0] = strs[0].replace(" ", "");// 去除所有空格
			} else {
				// 还原转义的逗号
				strs[i] = strs[i].trim().replace("|||", ",");

				// 对于描述项目清理无效字段
				if ("0".equals(strs[i])) {
					strs[i] = "";
				}
			}
		}

		return strs;
	}

	// 全角转半角
	public static String ToDbc(String exp) {
		char[] arr = exp.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == 12288) // 全角空格 转半角空格
			{
				arr[i] = (char) 32;
				continue;
			}

			// Full-width forms U+FF01 to U+FF5E sit 65248 above ASCII, so full-width "Ａ" (65313)
			// becomes "A" (65).
			if (arr[i] > 65280 && arr[i] < 65375) {
				arr[i] = (char) (arr[i] - 65248);
				continue;
			}
		}

		return String.valueOf(arr);
	}

}
