/*
 * Picks dated, size-limited log files on an SMB share through jcifs and passes each message to a
 * shared CreateSmbFiles. Names have the form year/month/day/yyyy-MM-dd.index.log and are built
 * either under a fixed share path or from a caller-given format string. A missing day folder is
 * created, and an existing file over maxFileSize makes the lookup recurse to the next index. Both
 * writeString2File overloads call cf.setLayout, pick a name starting at index 0, then call
 * sizeAndTimeCreateFiles, which passes it to cf.setFile. One ReentrantLock guards cf across these
 * steps, and getIn returns one lazily created instance.
 */
package com.welneren.util.test;

import com.welneren.util.Config;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * @Description 根据SMB文件输出类
 *
 */
public class SmbFilesLogUtils {

	protected CreateSmbFiles cf = new CreateSmbFiles();
	
	protected final ReentrantLock lock = new ReentrantLock(false);

	/**
	 * 10 * 1024 * 1024 = 10485760 bytes. A file strictly longer than this is skipped for the next
	 * index.
	 */
	protected long maxFileSize = 10 * 1024 * 1024;
	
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

	/**
	 * Resolving a name here already contacts the share and may create today's folders.
	 */
	public SmbFilesLogUtils() {
		this.fileName = this.getLogFileName(0);
	}
	
	public static SmbFilesLogUtils smbFilesLogUtils = null;

	public static synchronized SmbFilesLogUtils getIn() {
		if (smbFilesLogUtils == null) {
			smbFilesLogUtils = new SmbFilesLogUtils();
		}

		return smbFilesLogUtils;
	}
	/**
	 * @Description 获取文件名
	 * @param index
	 * @return String
	 */
	public String getLogFileName(int index) {

		String ret = "";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdY = new SimpleDateFormat("yyyy");
		SimpleDateFormat sdM = new SimpleDateFormat("MM");
		SimpleDateFormat sdd = new SimpleDateFormat("dd");

		Date date = new Date();
		String filePath = String.format(
				"fileserver.example/logshare/A07/51/%s/%s/%s/%s.%d.log", sdY.format(date),
				sdM.format(date), sdd.format(date), sdf.format(date), index);

		filePath = "smb://" + filePath;
		
		SmbFile file;
		SmbFile parentFile;
		try {
			
			// Everything before the last slash is the day folder. mkdirs also creates any missing
			// year and month folders above it.
			String parentFilePath = filePath.substring(0, filePath.lastIndexOf("/"));
			parentFile = new SmbFile(parentFilePath, Config.createNtlmPasswordAuthentication());
			if(!parentFile.exists()){
				parentFile.mkdirs();
			}
			
			file = new SmbFile(filePath, Config.createNtlmPasswordAuthentication());
			
			if (file.exists()) {
				if (file.length() > maxFileSize) {
					index++;
					ret = getLogFileName(index);
				} else {
					ret = filePath;
				}

			} else {
				ret = filePath;
			}
		} catch (SmbException e) {
			// On either exception the trace is printed and ret stays empty, so the caller receives
			// an empty file name.
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	
	/**
	 * Works like getLogFileName(int), but newFilePath is a format string filled in order with
	 * year, month, day, full date and index, e.g. share/logs/%s/%s/%s/%s.%d.log. The recursion
	 * reuses the same pattern with the next index.
	 */
	public String getLogFileName(int index ,String newFilePath) {

		String ret = "";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdY = new SimpleDateFormat("yyyy");
		SimpleDateFormat sdM = new SimpleDateFormat("MM");
		SimpleDateFormat sdd = new SimpleDateFormat("dd");

		Date date = new Date();
		String filePath = String.format(	newFilePath, sdY.format(date),
				sdM.format(date), sdd.format(date), sdf.format(date), index);

		filePath = "smb://" + filePath;
		
		SmbFile file;
		SmbFile parentFile;
		try {
			
			String parentFilePath = filePath.substring(0, filePath.lastIndexOf("/"));
			parentFile = new SmbFile(parentFilePath, Config.createNtlmPasswordAuthentication());
			if(!parentFile.exists()){
				parentFile.mkdirs();
			}
			
			file = new SmbFile(filePath, Config.createNtlmPasswordAuthentication());
			
			if (file.exists()) {
				if (file.length() > maxFileSize) {
					index++;
					ret = getLogFileName(index, newFilePath);
				} else {
					ret = filePath;
				}

			} else {
				ret = filePath;
			}
		} catch (SmbException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	
	
	public void createAndsetFile() {
		
		// Always starts from index 0, so every write checks sizes on the share again before
		// choosing a file.
		String filePath = this.getLogFileName(0);
		
		this.sizeAndTimeCreateFiles(filePath, cf.fileAppend, cf.bufferedIO, cf.bufferSize);
	}

	public void writeString2File(String message) {

		// The message is held under the (reentrant) lock until it is written.
		lock.lock();

		try {
			cf.setLayout(message);

			this.createAndsetFile();
		} finally {
			lock.unlock();
		}
	}
	
	public void writeString2File(String message, String newFilePath) {

		lock.lock();

		try {
			cf.setLayout(message);

			// Resolves the caller's pattern while the lock is held, so the name check and
			// cf.setFile happen as one step.
			String filePath = this.getLogFileName(0 ,newFilePath);

			this.sizeAndTimeCreateFiles(filePath, cf.fileAppend, cf.bufferedIO, cf.bufferSize);
		} finally {
			lock.unlock();
		}

	}

	public void sizeAndTimeCreateFiles(String fileName, boolean append,
			boolean bufferedIO, int bufferSize) {

		// writeString2File already holds the lock while it chooses the name.
		lock.lock();

		try {
			
			cf.setFile(fileName, append, cf.bufferedIO, cf.bufferSize);
			
		} catch (Exception e) {
			// Exceptions from setFile are printed and not rethrown; the caller is not told.
			e.printStackTrace();
		} finally {
			lock.unlock();
		}

	}
	
	
}
