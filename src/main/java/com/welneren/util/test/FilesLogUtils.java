/*
 * Picks dated, size-limited log files on local disk and passes each message to a shared
 * CreateFiles. writeString2File hands the message to cf.setLayout and sets the size limit in
 * megabytes. sizeAndTimeCreateFiles then gets a starting index from FileUtil, and getLogFileName
 * finds the first file with that date that is not full. The chosen path goes to cf.setFile. One
 * ReentrantLock guards cf and maxFileSize, and because it is reentrant the nested lock in
 * sizeAndTimeCreateFiles does not block; getIn returns one lazily created instance.
 */
package com.welneren.util.test;

import com.welneren.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @Description 本地文件输出类
 *
 */
public class FilesLogUtils {

	protected CreateFiles cf = new CreateFiles();
	
	protected final ReentrantLock lock = new ReentrantLock(false);

	/**
	 * Limit in bytes checked by getLogFileName. It is zero until writeString2File sets it, so
	 * before then any non-empty existing file is passed over.
	 */
	protected long maxFileSize;
	
	private String fileName;

	Date now = new Date();
	RollingCalendar rc = new RollingCalendar();

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public static FilesLogUtils testFiles = null;

	/**
	 * Synchronized so two first callers cannot create two instances.
	 */
	public static synchronized FilesLogUtils getIn() {
		if (testFiles == null) {
			testFiles = new FilesLogUtils();
		}

		return testFiles;
	}

	/**
	 * @Description 获取文件名
	 * @param index
	 * @param path
	 * @return String
	 */
	public String getLogFileName(int index, String path) throws ParseException {

		String ret = "";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Date date = new Date();
		// With path logs and index 2 this yields logs/<today as yyyy-MM-dd>.2.log. The date is
		// read again on each call, so a new day starts a new name series.
		String filePath = String.format(path +"/%s.%d.log", sdf.format(date), index);

		File file = new File(filePath);

		if (file.exists()) {
			// A file exactly maxFileSize long is still reused. Only a strictly larger one recurses
			// with the next index, which repeats until a small enough or missing file is found.
			if (file.length() > maxFileSize) {
				index++;
				ret = getLogFileName(index, path);
			} else {
				ret = filePath;
			}

		} else {
			try {
				// Creates the empty file so the returned name exists. If creation fails, the stack
				// trace is printed and the path is still returned.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ret = filePath;
		}

		return ret;
	}

	public String writeString2File(String message, String path, int fileSize) {

		// The message and size are held under the (reentrant) lock until they are written.
		lock.lock();

		try {
			cf.setLayout(message);

			// Zero means the default, so the limit becomes 10 * 1024 * 1024 = 10485760 bytes.
			if (fileSize == 0) {
				fileSize = 10;
			}

			maxFileSize = fileSize * 1024 * 1024;

			sizeAndTimeCreateFiles(path, cf.fileAppend, cf.bufferedIO, cf.bufferSize);
		} finally {
			lock.unlock();
		}

		return path;
	}

	public void sizeAndTimeCreateFiles(String fileName, boolean append,
			boolean bufferedIO, int bufferSize) {

		lock.lock();

		try {
			
			//获取当天最大文件名 
			int index = FileUtil.getToIndex(fileName);

			// 切割日志文件
 			fileName = getLogFileName(index, fileName);

 			cf.setFile(fileName, append, cf.bufferedIO, cf.bufferSize);
		} catch (Exception e) {
			// Any failure, including a ParseException from getLogFileName, is printed and not
			// rethrown, so the caller is not told.
			e.printStackTrace();
		} finally {
			lock.unlock();
		}

	}

	/**
	 * Only prints the name pattern for index 0 under a sample directory; nothing is written.
	 */
	public static void main(String[] args) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
		String path = "E:\\java/logs";
		
    	String filePath = String.format(path +"/%s.%d.log", sdf.format(new Date()), 0);
    	
    	System.out.println(filePath);

	}

}
