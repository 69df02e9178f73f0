package com.lanmerel.femv2.utils;

import java.nio.charset.Charset;
import java.util.StringTokenizer;

/**
 * String Helper
 * 
 * 
 */
public class ToolsString {
	/**
	 * @deprecated
	 * @see byteArrayToString
	 * @param packet
	 * @param offset
	 * @param length
	 * @return
	 */
	@Deprecated
	public static String byteToString(byte[] packet, int offset, int length) 
	{
		int len = 0;
		// Stops at the first zero byte, at length or at the array end, whichever comes first.
		while (len + offset < packet.length && len < length) {
			if (packet[len + offset] == 0) {
				break;
			}
			len++;
		}
		
		byte[] stringBytes = new byte[len];
		System.arraycopy(packet, offset, stringBytes, 0, len);
		// Decodes with the platform default charset.
		return new String(stringBytes);
	}
	
	/**
	 * 通用的C中的stringbuffer转字符串函数 利用指定编码集将字节缓存转换为字符串
	 * @param packet 字节缓存
	 * @param offset 字节缓存的偏移量
	 * @param length 字节长度
	 * @param charset 字符编码集
	 * @return 按编码集转换后的 字符串
	 */
	public static String byteArrayToString(byte[] packet, int offset, int length, String charset)
	{
		Charset cs = Charset.forName(charset);
		// No stop at a zero byte; trim strips leading and trailing chars up to U+0020, which
		// removes zero padding.
		return new String(packet, offset, length, cs).trim();
	}
	
    //使用默认编码集将字符串拷贝到字节缓存的函数
	static public int stringToByteArray(String src, byte[] dst, int dst_offset)
	{
		// No terminator is written; the return value is the next free offset in dst.
		byte[] srcBytes = src.getBytes();
		if (srcBytes != null) {
			int len = srcBytes.length; //字符串拷贝的长度，防止越界
			// Copy is cut to the room left, e.g. 5 bytes at offset 8 in a 10-byte dst copy 2 and
			// return 10.
			if (len + dst_offset > dst.length) {
				len = dst.length - dst_offset;
			}
			//拷贝字符
			System.arraycopy(srcBytes, 0, dst, dst_offset, len);
			dst_offset = dst_offset + len;
		}
		return dst_offset;  //返回字符串拷贝完毕之后的空间位置
	}
	
	//利用指定编码集将字符串拷贝到字节缓存的函数
	static public int stringToByteArray(String src, byte[] dst, int dst_offset, String charset)
	{
		// An unknown charset name throws here.
		Charset cs = Charset.forName(charset);
		byte[] srcBytes = src.getBytes(cs);
		if (srcBytes != null) {
			int len = srcBytes.length; //字符串拷贝的长度，防止越界
			if (len + dst_offset > dst.length) {
				len = dst.length - dst_offset;
			}
			//拷贝字符
			System.arraycopy(srcBytes, 0, dst, dst_offset, len);
			dst_offset = dst_offset + len;
		}
		return dst_offset;  //返回字符串拷贝完毕之后的空间位置
	}
	
	/**
	 * Splits a string into tokens.
	 * @param message
	 * string to split.
	 * @param delimiters
	 * delimiter characters. which seprate strings. 
	 * @return
	 */
	public static String[] stringSplit(String message, String delimiters) {
		
		// Consecutive delimiters yield no empty tokens, e.g. "a,,b" with "," gives "a" and "b".
		StringTokenizer tokenizer = new StringTokenizer(message, delimiters);
		
		String[] substr = new String[tokenizer.countTokens()];

		int i = 0;
		while (tokenizer.hasMoreElements()) {
			substr[i++] = tokenizer.nextToken();
		}
		return substr;
	}
}
