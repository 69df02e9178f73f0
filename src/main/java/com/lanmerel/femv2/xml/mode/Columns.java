/*
 * Holds column names for three record layouts as constants plus static collections built once at
 * class load. System and XML expose ordered name lists; ECU maps each name to its position in a
 * 13-item row and offers a lookup that yields -1 for unknown names. The getters hand out the
 * shared collections themselves, so a change made by one caller is seen by all.
 */
package com.lanmerel.femv2.xml.mode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Columns {

	/**
	 * This nested name shadows java.lang.System inside Columns, so code here must use the full
	 * name to reach the JDK class.
	 */
	public static class System {
		public final static String KEY_INDEX = "idx";
		public final static String KEY_SYSTEMNAME = "systemname";
		public final static String KEY_SYSTEMID = "systemid";
		public final static String KEY_NODEADDRESS = "nodeaddress";
		private static ArrayList<String> mColumns = new ArrayList<String>();
		static {
			mColumns.add(KEY_INDEX);
			mColumns.add(KEY_SYSTEMNAME);
			mColumns.add(KEY_SYSTEMID);
			mColumns.add(KEY_NODEADDRESS);
		}

		public static ArrayList<String> getColumns() {
			return mColumns;
		}
	}
	
	public static class ECU {
		public final static String KEY_INDEX = "index";
		public final static String KEY_APPID = "appid";
		public final static String KEY_TYPE = "type";
		public final static String KEY_GROUP = "group";
		public final static String KEY_NAME = "name";
		public final static String KEY_DANWEI = "danwei";
		public final static String KEY_SUPID = "supid";
		public final static String KEY_PID = "pid";
		public final static String KEY_PAKID = "pakid";
		public final static String KEY_DIAGID = "diagid";
		public final static String KEY_PAKPOS = "pakpos";
		public final static String KEY_FOMULA = "fomula";
		public final static String KEY_FOMULANAME = "fomulaname";
		/**
		 * Must equal the number of entries in mColumns, covering positions 0 to 12.
		 */
		private static int mElementCount  = 13;
		private static HashMap<String, Integer> mColumns = new HashMap<String, Integer>();
		static {
			mColumns.put(KEY_INDEX, 0);
			mColumns.put(KEY_APPID, 1);
			mColumns.put(KEY_TYPE, 2);
			mColumns.put(KEY_GROUP, 3);
			mColumns.put(KEY_NAME, 4);
			mColumns.put(KEY_DANWEI, 5);
			mColumns.put(KEY_SUPID, 6);
			mColumns.put(KEY_PID, 7);
			mColumns.put(KEY_PAKID, 8);
			mColumns.put(KEY_DIAGID, 9);
			mColumns.put(KEY_PAKPOS, 10);
			mColumns.put(KEY_FOMULA, 11);
			mColumns.put(KEY_FOMULANAME, 12);
		}

		public static HashMap<String, Integer> getColumns() {
			return mColumns;
		}
		
		/**
		 * Eleven keys, leaving out fomula and fomulaname, and listing pid before supid although
		 * supid has the lower position, 6 against 7.
		 */
		private static ArrayList<String> defaultFormatKeys = new ArrayList<String>(
				Arrays.asList(KEY_INDEX, KEY_APPID, KEY_TYPE, KEY_GROUP,
						KEY_NAME, KEY_DANWEI, KEY_PID, KEY_PAKID, KEY_SUPID,
						KEY_DIAGID, KEY_PAKPOS));
		
		public static ArrayList<String> getDefaultFormatKeys() {
			return defaultFormatKeys;
		}
		
		public static int getElementCount() {
			return mElementCount;
		}
		
		/**
		 * For example ElementPosition("supid") gives 6, while a name not in the map, or null,
		 * gives -1.
		 */
		public static int ElementPosition(String key) {
			return Element.At(getColumns(), key, -1);
		}
	}

	public static class XML {
		// parent,item,attr,N

		public final static String KEY_PARENT = "parent";
		public final static String KEY_ITEM = "item";
		public final static String KEY_ATTR = "attr";
		public final static String KEY_N = "N"; // [N] 内容

		private static ArrayList<String> mColumns = new ArrayList<String>();
		static {
			mColumns.add(KEY_PARENT);
			mColumns.add(KEY_ITEM);
			mColumns.add(KEY_ATTR);
			mColumns.add(KEY_N);
		}

		public static ArrayList<String> getColumns() {
			return mColumns;
		}
	}

}
