package com.lanmerel.femv2.utils;

import java.nio.ByteBuffer;

/**
 * Unsigned Helper, convert signed to unsigned value.
 * 
 * 
 */
public class ToolsUnsigned {
	/**
	 * convert a byte to unsigned integer 16.
	 * @param uByte
	 *            is a byte.
	 * @return the converted value.
	 */
	public static short fromByte(byte uByte) {
		// Masking keeps the low 8 bits, e.g. (byte) -1 gives 255.
		return (short) (0xFF & uByte);
	}

	/**
	 * convert a int to unsigned long.
	 * @param sInt32
	 *            is an int32.
	 * @return the converted value.
	 */
	public static long fromInt(int sInt32) {
		// e.g. -1 becomes 4294967295.
		return (0xFFFFFFFFL & sInt32);
	}

	/**
	 * convert a short to unsigned int 16.
	 * @param sInt16
	 *            is an signed short value.
	 * @return the converted value.
	 */
	public static int fromShort(short sInt16) {
		return (0xFFFF & sInt16);
	}
	
	public static long getUnsignedInt(byte[] data,int position)
	{
		// ByteBuffer is big-endian by default, so 00 00 01 02 gives 258; four bytes must exist
		// from position.
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.put(data,position,4);
		bb.position(0);
		return fromInt(bb.getInt());
	}
	
	public static int getUnsignedShort(byte[] data,int position)
	{
		// Big-endian, e.g. FF FE gives 65534.
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.put(data,position,2);
		bb.position(0);
		return fromShort(bb.getShort());
	}
}
