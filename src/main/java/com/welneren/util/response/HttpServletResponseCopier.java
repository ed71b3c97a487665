/*
 * Tees the response: the one stream made by getOutputStream sends each byte to the real response
 * and then to an in-memory copy. getWriter encodes onto that same stream, so both output paths are
 * captured. The writer's autoflush acts only on println, printf and format, so text from write
 * stays inside the writer until flushBuffer or getBytes flushes it. GetLogs calls flushBuffer
 * before logging for that reason.
 */
package com.welneren.util.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 响应包装: 输出照常写到真实响应, 同时保留一份副本
 *
 */
public class HttpServletResponseCopier extends HttpServletResponseWrapper {

	private final ByteArrayOutputStream copy = new ByteArrayOutputStream();

	/**
	 * Made once, on the first request, so every caller and the writer share the same tee.
	 */
	private ServletOutputStream outputStream;

	private PrintWriter writer;

	public HttpServletResponseCopier(HttpServletResponse response) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if (outputStream == null) {
			final ServletOutputStream out = getResponse().getOutputStream();
			outputStream = new ServletOutputStream() {

				@Override
				public void write(int b) throws IOException {
					out.write(b);
					copy.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					copy.write(b, off, len);
				}

				@Override
				public void flush() throws IOException {
					out.flush();
				}

				@Override
				public boolean isReady() {
					return out.isReady();
				}

				@Override
				public void setWriteListener(WriteListener writeListener) {
					out.setWriteListener(writeListener);
				}
			};
		}
		return outputStream;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			// Uses the response encoding in force at this first call; later changes to the
			// encoding don't reach this writer.
			writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()), true);
		}
		return writer;
	}

	/**
	 * Also sends on what the writer still holds.
	 */
	@Override
	public void flushBuffer() throws IOException {
		if (writer != null) {
			writer.flush();
		}
		super.flushBuffer();
	}

	/**
	 * @return a copy of all bytes written to this response so far
	 */
	public byte[] getBytes() {
		if (writer != null) {
			writer.flush();
		}
		return copy.toByteArray();
	}
}
