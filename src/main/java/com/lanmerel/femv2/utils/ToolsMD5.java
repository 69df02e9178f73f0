package com.lanmerel.femv2.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 Helper
 * 
 * 
 */
public class ToolsMD5 {
	public static final String Algorithm = "MD5";

	/**
	 * get md5 of a file.
	 * @param filePath
	 * @return
	 */
	public static byte[] md5(String filePath) {
		MessageDigest md = null;
		FileInputStream fileInputStream = null;
		DigestInputStream digestInputStream = null;
		try {
			md = MessageDigest.getInstance(Algorithm);
			fileInputStream = new FileInputStream(filePath);
			digestInputStream = new DigestInputStream(fileInputStream, md);

			byte[] buffer = new byte[1024*256];

			// Reading through the DigestInputStream feeds each byte to the digest, so the buffer
			// is only drained and discarded; read returns -1 at end of file.
			while (digestInputStream.read(buffer) > 0)
				;

			md = digestInputStream.getMessageDigest();

			byte[] resultByteArray = md.digest();

			return resultByteArray;
		} catch (Exception e) {
			return null;
		} finally {
			// Either stream may still be null here; the exception from that is swallowed so the
			// second close still runs.
			try {
				digestInputStream.close();
			} catch (Exception e) {
			}
			try {
				fileInputStream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * get md5 of a byte array.
	 * @param data
	 * @return
	 */
	public static byte[] md5(byte[] data) {
		if (data != null) {
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance(Algorithm);
				md.update(data);
				return md.digest();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Compare two md5
	 * @param md5_a is a md5 data.
	 * @param md5_b is another md5 data.
	 * @return true if equal,otherwise return false.
	 */
	public static boolean compare(byte[] md5_a, byte[] md5_b) {
		// Only the first 16 bytes, the MD5 length, are compared; null or shorter arrays never
		// match.
		if (md5_a != null && md5_b != null && md5_a.length >= 16
				&& md5_b.length >= 16) {
			for (int i = 0; i < 16; i++) {
				if (md5_a[i] != md5_b[i])
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Convert to string.
	 * @param value
	 * @return
	 */
	public static String toString(byte[] value) {
		StringBuffer sb = new StringBuffer("");
		int v = 0;
		for (int offset = 0; offset < value.length; offset++) {
			v = value[offset];
			// Maps the signed byte to 0..255 and pads one-digit values, so each byte gives two
			// lowercase chars, e.g. -1 gives "ff" and 10 gives "0a".
			if (v < 0)
				v += 256;
			if (v < 16)
				sb.append("0");
			sb.append(Integer.toHexString(v));
		}
		
		return sb.toString();
	}

	/**
	 * Returns the MD-5 of the file at the given path.
	 * 
	 * @param input
	 *            the file path.
	 * @return the value in MD-5 'hexadecimal' convention.
	 */
	public static String getMd5(String input) {
		return StringConverter.toHexStringNoSpace(md5(input));
	}

	/**
	 * get md5 of a inputStream.
	 * This inputStream will auto close.
	 */
	public static String getMd5(InputStream input) {
		if (input == null) {
			return null;
		}

		DigestInputStream digestInputStream = null;

		try {
			MessageDigest md = MessageDigest.getInstance(Algorithm);
			digestInputStream = new DigestInputStream(input, md);

			byte[] buffer = new byte[1024*256];

			while (digestInputStream.read(buffer) > 0)
				;

			md = digestInputStream.getMessageDigest();
			byte[] resultByteArray = md.digest();

			return StringConverter.toHexStringNoSpace(resultByteArray);

		} catch (Exception e) {
			return null;
		} finally {
			if (digestInputStream != null) {
				try {
					digestInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				// The caller's stream is closed on every path, so it cannot be reused afterwards.
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
