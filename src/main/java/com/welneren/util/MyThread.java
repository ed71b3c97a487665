/*
 * Copies each regular file of a local folder to a share folder, replacing the share file with the
 * whole local content; subfolders are skipped. A missing folder ends the run quietly, and a failed
 * file is printed while the rest are still copied.
 */
package com.welneren.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 把本地日志文件夹的文件复制到 NAS 文件夹
 *
 */
public class MyThread extends Thread {

	private String localFilePath;

	private String nasPath;

	/**
	 * @param localFilePath local log folder
	 * @param nasPath smb:// folder, ending with "/"
	 */
	public MyThread(String localFilePath, String nasPath) {
		this.localFilePath = localFilePath;
		this.nasPath = nasPath;
	}

	@Override
	public void run() {
		File[] files = new File(localFilePath).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				try {
					SmbFileUtil.smbPutFile(nasPath, Files.readAllBytes(file.toPath()), file.getName(), false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
