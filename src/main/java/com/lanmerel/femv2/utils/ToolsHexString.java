/*
 * Turns byte arrays into hex text and back; the range variants copy the wanted bytes into a new
 * array before calling HexUtils.
 */
package com.lanmerel.femv2.utils;

/**
 * Hex String helper
 * 16进制字符串类
 * 
 * 
 */
public class ToolsHexString {
	/**
	 * convert a byte array to a hex string.
	 * 
	 * @param packet
	 *            the packet to convert.
	 * @param length
	 *            not used.
	 * @return the hex string representation of bytes in a packet.
	 */
	public static String ByteArraytoHexString(byte[] packet, int length) {
		return HexUtils.encodeHexStrWithSpase(packet, 32);
	}
	
	/**
	 * Length is clamped to the bytes left after start: with 10 bytes, start 6 and length 8, only 4
	 * bytes are copied.
	 */
	public static String ByteArraytoHexString(byte[] packet,int start, int length) {
		if (start + length > packet.length) {
			length = packet.length - start;
		}
		byte temp[]=new byte[length];
		System.arraycopy(packet, start, temp, 0, length);
		return HexUtils.encodeHexStr(temp);
	}
	
	public static String ByteArrayToHexString4(byte[] packet,int start, int length) {				
		if (start + length > packet.length) {
			length = packet.length - start;
		}
		byte temp[]=new byte[length];
		System.arraycopy(packet, start, temp, 0, length);
		return HexUtils.encodeHexStr(temp,false);
	}
	
	public static String ByteArrayToHexString4(byte[] packet, int length) {
		StringBuilder stringBuilder = new StringBuilder();
		// Reads exactly length bytes and puts a space after every fourth byte except the last, so
		// 01 02 03 04 05 gives 01020304 05.
		for (int i = 0; i < length; i++) {
			stringBuilder.append(String.format("%02X", packet[i] & 0xFF));
			if(i % 4 == 3 && i != length-1)
			{
				stringBuilder.append(" ");
			}
			
		}
		return stringBuilder.toString();
	}

	/**
	 * Null or empty input yields null, not an empty array.
	 */
	public static byte[] hexStringToByteArray(String s) throws RuntimeException
	{
		if(s==null || s.equals(""))
		{
			return null;
		}
		return HexUtils.decodeHex(s.toCharArray());
	}

	public static String byteArrayToHexString(byte[] data) {
		if(null != data && data.length > 0)
		{
			return HexUtils.encodeHexStr(data);
		}
		else
		{
			return null;
		}
	}
	
	public static String IntToHexString4(int data) {
		String tmpStr = Integer.toHexString(data);

		// Pads to at least four digits, so 255 becomes 00FF; longer values are kept whole.
		while (tmpStr.length() < 4) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr.toUpperCase();
	}
	
}
