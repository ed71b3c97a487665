package com.welneren.util.test;

import com.welneren.util.Config;

import java.io.IOException;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

/**
 * @Description SMB 文件写入: 把保存的文本写入 smb:// 文件
 *
 */
public class CreateSmbFiles extends CreateFiles {

	@Override
	public void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
		// The SMB account is read again from logConfig.properties on every call.
		SmbFile file = new SmbFile(fileName, Config.createNtlmPasswordAuthentication());
		write(new SmbFileOutputStream(file, append), bufferedIO, bufferSize);
	}
}
