/*
 * Strips leading and trailing space characters from XML element text for the model getters.
 */
package com.lanmerel.femv2.xml.mode;

public class ElementTextor {

	/// <summary>
	/// 获取XML标签内容，去掉首尾空格（全为空格时原样返回）
	/// </summary>	
	public static String GetElementText(String value) {
		if (value == null)
			return null;

		int start = 0;
		int end = value.length() - 1;

		int i;
		// Only ' ' counts, not tabs or newlines; "  ab " gives start 2, end 3, so "ab".
		for (i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c != ' ')
				break;
		}
		if (i != value.length()) {
			start = i;

			for (i = value.length() - 1; i >= 0; i--) {
				char c = value.charAt(i);
				if (c != ' ')
					break;
				end--;
			}
		}

		return value.substring(start, end + 1);
	}

}
