/*
 * Reads a text file line by line and hands each line to a callback. One form skips blank lines and
 * lines matched by an ExcludeLineKey and passes line numbers; the other passes every line together
 * with an XML node that each callback returns for the next call.
 */
package com.lanmerel.femv2.xml.reader;

import com.lanmerel.femv2.xml.FileUtil;
import com.lanmerel.femv2.xml.xml.XMLNode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;

public class LineReader {
	public interface ILineReaderProcLine {
		void process(int line_no, String cur_line);
	}

	public interface ILineReaderProcXml {
		XMLNode process(String cur_line, XMLNode xmlRootNode);
	}

	/**
	 * Returns true only if the line should be processed; a whitespace-only line is always
	 * rejected, even with no key, and the keys are compared against the untrimmed line.
	 */
	private static boolean CheckLine(String curline, ExcludeLineKey eKey) {
		if (curline.equals(null))
			return false;
		// 空白行
		if (curline.trim().equals(""))
			return false;

		if (eKey != null) {
			if (eKey.getSEquals().size() > 0) {
				for (String key : eKey.getSEquals()) {
					if (curline.equals(key))
						return false; // 不允许处理
				}
			}

			if (eKey.getStartwith().size() > 0) {
				for (String key : eKey.getStartwith()) {
					if (curline.startsWith(key))
						return false; // 不允许处理
				}
			}

			if (eKey.getContains().size() > 0) {
				for (String key : eKey.getContains()) {
					if (curline.contains(key))
						return false; // 不允许处理
				}
			}
		}

		return true;
	}

	public static void ReadLine(String f_path, ExcludeLineKey eKey,
			ILineReaderProcLine xLineReader) {
		// 文件不存在
		if (!FileUtil.ExistFile(f_path))
			return;

		FileReader file_reader = null;
		BufferedReader buf_reader = null;

		// Any exception ends reading quietly; lines already handed to the callback stay processed
		// and the method returns normally.
		try {
			file_reader = new FileReader(f_path);
			buf_reader = new BufferedReader(file_reader);

			String line;
			// Counts every physical line from zero, skipped ones included, so with a blank first
			// line the text on the second line arrives as line_no 1.
			int line_no = 0;
			while ((line = buf_reader.readLine()) != null) {
				// 是否退掉未处理的名称
				boolean isAllow = CheckLine(line, eKey);

				if (isAllow) {
					if (xLineReader != null) {
						xLineReader.process(line_no, line);
					}
				}

				line_no++; // 行数addup
			}
		} catch (Exception e) {
		} finally {
			try {
				if (file_reader != null)
					file_reader.close();
				if (buf_reader != null)
					buf_reader.close();
			} catch (IOException e1) {
			}
		}

		return;
	}

	// 内容读取到对应ｘｍｌ
	public static boolean ReadLine(String f_path, XMLNode xmlRootNode,
			ILineReaderProcXml xLineReader) {
		// A null path or processor returns false without reading. A read or processing error
		// also returns false.
		if (f_path == null || xLineReader == null)
			return false;

		FileReader file_reader = null;
		BufferedReader buf_reader = null;

		try {
			file_reader = new FileReader(f_path);
			buf_reader = new BufferedReader(file_reader);

			String line;

			while ((line = buf_reader.readLine()) != null) {
				if (xLineReader != null) {
					byte[] xline = line.getBytes(Charset.forName("utf-8"));
					line = new String(xline, Charset.forName("utf-8"));
					// Each call receives the node returned by the previous call, starting from
					// xmlRootNode; the final node is not handed back, so results reach the caller
					// only through changes made inside the nodes.
					xmlRootNode = xLineReader.process(line, xmlRootNode);
				}

			}
			return true;
		} catch (Exception e) {
		} finally {
			try {
				if (file_reader != null)
					file_reader.close();
				if (buf_reader != null)
					buf_reader.close();
			} catch (IOException e1) {
			}
		}

		return false;
	}

}
