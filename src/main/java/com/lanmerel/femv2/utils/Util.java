/*
 * Gathers static helpers for reading and deleting files, comparing dotted version strings, storing
 * per-language resource version values, formatting sizes, mapping positions in a spaced hex
 * string, and converting JSON arrays and resource paths. Version values go in through setVersion
 * to the shared data store and come back through getVersion, keyed by the string from
 * getVersionKey, which depends on the current language. Three of the four hex mappers clamp their
 * result through fixHexResult. No state is kept between calls.
 */
package com.lanmerel.femv2.utils;

import android.content.Context;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.support.LanguageChange;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public final class Util {
	private Util() {
	}

	static final Charset US_ASCII = Charset.forName("US-ASCII");
	static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Reads in 1024-char chunks until read returns -1 and returns all the text. The finally block
	 * closes the reader on success and on failure, so callers cannot reuse it afterwards.
	 */
	static String readFully(Reader in) throws IOException {
		try {
			StringWriter writer = new StringWriter();
			char[] buffer = new char[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				writer.write(buffer, 0, count);
			}
			return writer.toString();
		} finally {
			in.close();
		}
	}

	/**
	 * Deletes the contents of {@code dir}. Throws an IOException if any file
	 * could not be deleted, or if {@code dir} is not a readable directory.
	 */
	static void deleteContents(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("not a readable directory: " + dir);
		}
		// Works depth first: a subdirectory is emptied before its own delete, since File.delete
		// fails on a non-empty directory. The first failure throws and leaves later entries in
		// place.
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			if (!file.delete()) {
				throw new IOException("failed to delete file: " + file);
			}
		}
	}

	/**
	 * A null argument is ignored. Checked exceptions from close are swallowed, while runtime
	 * exceptions still reach the caller.
	 */
	static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (RuntimeException rethrown) {
				throw rethrown;
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Fills the versionKey string resource with the server language code that LanguageUtil derives
	 * from langStr, so each language gets its own key.
	 */
	public static String getVersionKey(Context context, String langStr) {
		String rString = context.getString(R.string.versionKey,
				LanguageUtil.getServerInitZipLang(langStr));
		return rString;
	}

	public static String getVersionKey() {
		return getVersionKey(AppContext.getInstance(),
				LanguageChange.getLanguage());
	}

	/**
	 * Returns the comparison of the first differing numeric part, or 0 when all four parts match.
	 * It returns -4 when neither string is a version, -2 or -3 when only the first or only the
	 * second is not, and -5 when anything throws, such as a null argument or a part too large for
	 * an int.
	 */
	public static int compareVersion(String compare1, String compare2) {
		final int COMPARE_FORMAT_ERROR_1 = -2;
		final int COMPARE_FORMAT_ERROR_2 = -3;
		final int COMPARE_FORMAT_ERROR = -4;
		final int COMPARE_ERROR = -5;
		try {
			final boolean v1FORMAT = isVersionFormat(compare1);
			final boolean v2FORMAT = isVersionFormat(compare2);
			if (!v1FORMAT && !v2FORMAT) {
				return COMPARE_FORMAT_ERROR;
			} else if (!v1FORMAT) {
				return COMPARE_FORMAT_ERROR_1;
			}
			if (!v2FORMAT) {
				return COMPARE_FORMAT_ERROR_2;
			}
			String temp1Str = String.format("%s.0.0.0", compare1);
			List<String> list1 = Arrays.asList(temp1Str.split("\\."));
			String temp2Str = String.format("%s.0.0.0", compare2);
			List<String> list2 = Arrays.asList(temp2Str.split("\\."));
			int res = 0;
			for (int i = 0; i < 4; i++) {
				res = Integer.compare(Integer.parseInt(list1.get(i)),
						Integer.parseInt(list2.get(i)));
				if (res != 0) {
					break;
				}
			}
			return res;
		} catch (Exception ex) {
			return COMPARE_ERROR;
		}
	}

	public static boolean isVersionFormat(String versionStr) {
		Pattern pattern = Pattern.compile("^\\d+(\\.\\d+){0,3}");
		Matcher matcher = pattern.matcher(versionStr);
		return matcher.matches();
	}

	public static String getVersion() {
		String key = getVersionKey();
		return getVersion(key);
	}

	public static String getVersion(String key) {
		String path = FileUtils.combinePath(
				getVersionRootPath(LanguageUtil
						.getServerInitZipLang(LanguageChange.getLanguage())),
				getVersionFileName(key));
		File f = new File(path);
		// An empty key yields null. Otherwise the value comes from the shared data store, with
		// null when the key was never stored.
		if (StringUtils.isEmpty(key)) {
			return null;
		} else {
			String rString = SharedDataManager.crop().getSharedData(
					AppContext.getInstance().getApplicationContext())
					.get(key, null);

			return rString;
		}
	}

	/**
	 * Aliyun resource builds get null. Otherwise the method returns the text of "updateTo.txt" in
	 * the current language's version folder, or null when that file is absent.
	 */
	public static String getVersionDbgMaxUpdate() {
		if (AppBuildUtils.isResAliyun()) {
			return null;
		}
		String path = null;
		path = FileUtils.combinePath(
				getVersionRootPath(LanguageUtil
						.getServerInitZipLang(LanguageChange.getLanguage())),
				getVersionFileName("updateTo"));
		File f = new File(path);
		if (f.exists()) {
			return FileUtils.readTxtFile(f.getAbsolutePath());
		} else {
			return null;
		}
	}

	/**
	 * The version text file is rewritten only when it already exists and the build is not an
	 * Aliyun resource build. The shared data entry is written in every case, and that is what
	 * getVersion reads back.
	 */
	public static void setVersion(String key, String value) {
		if (!AppBuildUtils.isResAliyun()) {
			String path = FileUtils.combinePath(
					getVersionRootPath(LanguageUtil
							.getServerInitZipLang(LanguageChange.getLanguage())),
					getVersionFileName(key));
			File f = new File(path);
			if (f.exists()) {
				FileUtils.writeFile(f.getAbsolutePath(), value, false);
			}
		}

		SharedDataManager
				.crop()
				.getSharedData(
						AppContext.getInstance().getApplicationContext())
				.put(key, value);
	}

	/**
	 * Joins the "CCDP_Web" app folder with the language code; empty input gives null.
	 */
	public static String getVersionRootPath(String langStr) {
		if (StringUtils.isEmpty(langStr)) {
			return null;
		}
		return FileUtils.combinePath(
				AppFolderDef.getPath("CCDP_Web"),
				langStr);
	}

	public static String getVersionFileName(String key) {
		if (StringUtils.isEmpty(key)) {
			return null;
		}
		return String.format("%s.txt", key);
	}

	/**
	 * The first letter found, checked case-insensitively in the order K, M, G, T, picks the
	 * divisor, and units without any of them divide by 1. Units are appended as given. 1536 with
	 * "KB" gives "1.5KB", and 1048576 with "MB" gives "1.0MB", since the pattern keeps one or two
	 * decimals.
	 */
	public static String getSizeFormat(long sizeSrc, String units) {
		long unitValue = 1;
		String unitStr = units;
		if (unitStr.toUpperCase().contains("K")) {
			unitValue = 1024;
		} else if (unitStr.toUpperCase().contains("M")) {
			unitValue = 1024 * 1024;
		} else if (unitStr.toUpperCase().contains("G")) {
			unitValue = 1024 * 1024 * 1024;
		} else if (unitStr.toUpperCase().contains("T")) {
			unitValue = 1024L * 1024 * 1024 * 1024;
		}
		double numDouble = 1.0 * sizeSrc / unitValue;
		DecimalFormat decimalFormat = new DecimalFormat("0.0#");// 至少保留1位小数，最多2位
		String rString = String.format("%s%s",
				decimalFormat.format(numDouble), units);
		return rString;
	}

	/**
	 * 十六进制字符串输入框列表位置转化为字符串的绝对索引
	 * 
	 * @param pos
	 *            位置
	 * @return 字符在整个字符串中的位置，从0开始
	 */
	public static int hexPos2index(int pos) {
		// Each position is one two-digit byte, and a space follows every second byte, so the index
		// is two per byte plus one per completed pair. Position 3 gives 6 + 1 = 7, the first digit
		// of the fourth byte in "AABB CCDD".
		return fixHexResult(pos * 2 + pos / 2);
	}

	/**
	 * @param index
	 *            字符在整个字符串中的位置，从0开始
	 * @return 二进制数值显示在处理空格(每两个间隔空格)后的相应位置
	 * 
	 */
	public static int hexIndex2pos(int index) {
		// index - index / 5:代表去除空格每两个间隔空格
		return fixHexResult((index - index / 5) / 2);
	}

	/**
	 * 十六进制字符串(加空格)的索引转换为十六进制字符串(未加空格)的索引
	 */
	public static int hexRawIndex2validateIndex(int index) {
		// The space after every four digits ("AABB ") sits at 4, 9, 14...; those map to -1 and
		// every other index drops one per five, e.g. 7 becomes 6.
		if ((index + 1) % 5 == 0) {
			return -1;
		}
		return index - index / 5;
	}

	/**
	 * 十六进制字符串(未加空格)的索引转换为十六进制字符串(加空格)的索引
	 */
	public static int hexValidateIndex2RawIndex(int index) {
		// Inverse of hexRawIndex2validateIndex: one space is added per four digits, so unspaced
		// index 6 becomes 6 + 1 = 7, which is then clamped.
		return fixHexResult(index + index / 4);
	}

	/**
	 * Clamps to 0..38. For example, position 20 in hexPos2index computes 40 + 10 = 50, and the
	 * method returns 38.
	 */
	private static int fixHexResult(int rawResult) {
		return Math.min(Math.max(0, rawResult), 38);
	}

	/**
	 * json的数组字符串转换为list
	 */
	public static List<String> jsonArrStr2list(String jsonArrStr) {
		// Each element becomes its toString form, so numbers become digit text and nested arrays
		// or objects become JSON text. Malformed input prints the stack trace and returns null,
		// not an empty list.
		try {
			JSONArray jsonArr = new JSONArray(jsonArrStr);
			List<String> result = new ArrayList<>(jsonArr.length());
			for (int i = 0; i < jsonArr.length(); i++) {
				result.add(jsonArr.get(i).toString());
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将资源的全路径转为相关路径
	 * 
	 * @param resPathFullList
	 *            资源的全路径列表
	 * @param resPathRelationHead
	 *            资源相关路径的起始字符，字符的位置点向其后端
	 */
	public static List<String> resPathFull2relation(
			List<String> resPathFullList, String resPathRelationHead) {
		// Only paths that contain the head are kept, cut from its first occurrence with the head
		// included: "/sdcard/a/res/img/x.png" with head "res/" gives "res/img/x.png". Any
		// exception, such as a null list or a null element, returns null.
		try {
			List<String> rst = new ArrayList<>(resPathFullList.size());
			for (int i = 0; i < resPathFullList.size(); i++) {
				String curPath = resPathFullList.get(i);
				if (curPath.contains(resPathRelationHead)) {
					String relationPath = curPath.substring(curPath
							.indexOf(resPathRelationHead));
					rst.add(relationPath);
				}
			}
			return rst;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 获取升级资源的当前版本
	 * 
	 * @param resVerFilePath
	 *            升级资源描述文件路径
	 * @return 当前资源的版本
	 */
	public static int getResVersionNumber(String resVerFilePath) {
		// Defaults to 1 when the file is missing or unreadable, or when its trimmed text is not an
		// int.
		int verNum = 1;

		if (FileUtils.isFileExist(resVerFilePath)) {
			String verTxt = FileUtils.readTxtFile(resVerFilePath);
			if (verTxt != null) {
				try {
					verNum = Integer.parseInt(verTxt.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return verNum;
	}

	/**
	 * 获取升级资源的文件夹名称
	 * 
	 * @param version
	 *            资源的当前版本
	 */
	public static String getUpdateResVerFolderName(int version) {
		// Locale.ENGLISH keeps the digits ASCII under any device locale, so 3 gives "version-3".
		return String.format(Locale.ENGLISH, "version-%d", version);
	}

	/**
	 * @param range
	 *            [0,range)
	 */
	public static int getRandomInt(int range) {
		// The result is the absolute value of the remainder of nextInt by range. A range of 0
		// throws ArithmeticException from the modulo.
		Random rnd = new Random();
		return Math.abs(rnd.nextInt() % range);
	}

	public static int getRandomInt() {
		return getRandomInt(Integer.MAX_VALUE);
	}

	/**
	 * 是否是Online版
	 */
	public static boolean isOnlineVersion() {
		// Always returns true.
		return true;
	}
}
