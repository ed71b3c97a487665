package com.welneren.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日志文件夹工具
 *
 */
public class FileUtil {

	/**
	 * @param path log folder, created when missing
	 * @return the highest N of today's yyyy-MM-dd.N.log files in path, 0 when there is none
	 */
	public static int getToIndex(String path) {
		File folder = new File(path);
		folder.mkdirs();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Pattern name = Pattern.compile(Pattern.quote(today) + "\\.(\\d+)\\.log");
		int index = 0;
		String[] names = folder.list();
		if (names != null) {
			for (String fileName : names) {
				Matcher matcher = name.matcher(fileName);
				if (matcher.matches()) {
					index = Math.max(index, Integer.parseInt(matcher.group(1)));
				}
			}
		}
		return index;
	}
}
