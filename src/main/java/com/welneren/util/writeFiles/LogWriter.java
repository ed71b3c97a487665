package com.welneren.util.writeFiles;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * One appending writer per log file.
 *
 */
public class LogWriter {

	private static final Map<String, LogWriter> writers = new HashMap<String, LogWriter>();

	private final Writer writer;

	private LogWriter(String fileName) throws LogException {
		try {
			writer = new OutputStreamWriter(new FileOutputStream(fileName, true), "UTF-8");
		} catch (IOException e) {
			throw new LogException("can not open log file " + fileName, e);
		}
	}

	/**
	 * @param fileName log file
	 * @return the writer of that file
	 * @throws LogException when the file can't be opened
	 */
	public static synchronized LogWriter getLogWriter(String fileName) throws LogException {
		LogWriter logWriter = writers.get(fileName);
		if (logWriter == null) {
			logWriter = new LogWriter(fileName);
			writers.put(fileName, logWriter);
		}
		return logWriter;
	}

	/**
	 * Appends content to the file.
	 */
	public synchronized void log(String content) {
		try {
			writer.write(content);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
