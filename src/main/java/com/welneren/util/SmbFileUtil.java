package com.welneren.util;

import java.io.IOException;
import java.io.OutputStream;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

/**
 * SMB 共享文件写入
 *
 */
public class SmbFileUtil {

	/**
	 * Appends content (UTF-8) to folderUrl + fileName, creating the folder when missing.
	 * @param folderUrl smb:// folder, ending with "/"
	 * @param content text to append
	 * @param fileName file name in the folder
	 */
	public static void smbPutAppendFile(String folderUrl, String content, String fileName) {
		try {
			smbPutFile(folderUrl, content.getBytes("UTF-8"), fileName, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes data to folderUrl + fileName, creating the folder when missing; without append the
	 * file is replaced.
	 */
	static void smbPutFile(String folderUrl, byte[] data, String fileName, boolean append) throws IOException {
		NtlmPasswordAuthentication auth = Config.createNtlmPasswordAuthentication();
		SmbFile folder = new SmbFile(folderUrl, auth);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		OutputStream out = new SmbFileOutputStream(new SmbFile(folderUrl + fileName, auth), append);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
