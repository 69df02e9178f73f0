package com.lanmerel.femv2.xml.ecu;

import com.lanmerel.femv2.xml.FileUtil;
import com.lanmerel.femv2.xml.mode.Columns;
import com.lanmerel.femv2.xml.reader.ExcludeLineKey;
import com.lanmerel.femv2.xml.reader.LineReader;
import com.lanmerel.femv2.xml.reader.Spliter;

public class ECUReader {

	public interface IProcTxt {
		public void process(int line, String[] item);
	}

	/**
	 * Returns silently when the path is null or the file does not exist. Each kept line is split
	 * into count fields, and lines giving fewer fields never reach proc.
	 */
	public static void ReadTxt(String filepath, final IProcTxt proc) {
		if (filepath == null)
			return;
		if (!FileUtil.ExistFile(filepath))
			return;
		final int count = Columns.ECU.getElementCount();

		// / 读取过程中要忽略的字符串类型
		ExcludeLineKey exclude = new ExcludeLineKey();
		exclude.getStartwith().add("DBECUFILEVER");
		exclude.getStartwith().add("//");
		exclude.getStartwith().add(">END");
		exclude.getStartwith().add("END");

		// / 整行等于 >END 时丢弃这行
		exclude.getSEquals().add(">END");

		// / 包含 >END
		exclude.getContains().add(">END");

		// / 包含 END
		exclude.getContains().add("END");

		// Positions come from Columns.ECU; a key missing from that map gives -1, which ToUpper
		// would use as an index.
		final int posPakid = Columns.ECU.ElementPosition("pakid");
		final int posPakpos = Columns.ECU.ElementPosition("pakpos");
		final int posPid = Columns.ECU.ElementPosition("pid");
		final int posSupid = Columns.ECU.ElementPosition("supid");
		final int posType = Columns.ECU.ElementPosition("type");
		final int posGroup = Columns.ECU.ElementPosition("group");

		LineReader.ReadLine(filepath, exclude,
				new LineReader.ILineReaderProcLine() {

					@Override
					public void process(int line, String s) {
						String[] item = Spliter.split(s, ",", count);
						if (proc != null && item.length >= count) {
							proc.process(line, ToUpper(item, posPid, posSupid,
									posType, posGroup, posPakid, posPakpos));
						}
					}
				});
	}

	/**
	 * Upper-cases the id, type, group and package columns in place and returns the same array;
	 * tabs in group become spaces.
	 */
	private static String[] ToUpper(String[] item, int posPid, int posSupid,
			int posType, int posGroup, int posPakid, int posPakpos) {

		item[posPid] = item[posPid].toUpperCase();
		item[posSupid] = item[posSupid].toUpperCase();
		item[posType] = item[posType].toUpperCase();
		item[posGroup] = item[posGroup].toUpperCase().replace("\t", " "); // TAB转为空格
		item[posPakid] = item[posPakid].toUpperCase();
		item[posPakpos] = item[posPakpos].toUpperCase();
		return item;
	}
}
