package com.welneren.util.test;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * @Description 本地文件写入: 把保存的文本写入选定的文件
 *
 */
public class CreateFiles {

	protected boolean fileAppend = true;

	protected boolean bufferedIO = false;

	protected int bufferSize = 8 * 1024;

	protected String layout = "";

	/**
	 * @param layout the text that the next setFile writes
	 */
	public void setLayout(String layout) {
		this.layout = layout;
	}

	/**
	 * Opens fileName, writes the kept text in UTF-8 and closes it.
	 */
	public void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
		write(new FileOutputStream(fileName, append), bufferedIO, bufferSize);
	}

	protected void write(OutputStream out, boolean bufferedIO, int bufferSize) throws IOException {
		if (bufferedIO) {
			out = new BufferedOutputStream(out, bufferSize);
		}
		try {
			out.write(layout.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
