/*
 * Reads the whole request body into memory once, in the constructor. Every later getInputStream or
 * getReader call then gets a fresh stream over those same bytes. That lets a filter and the
 * servlet behind it both read the body from the start. The reader always decodes UTF-8, whatever
 * encoding the request declares.
 */
package com.welneren.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 读取一次请求体, 之后每次 getInputStream()/getReader() 都可以重新读取
 *
 */
public class MyHttpServletRequestWrapper extends HttpServletRequestWrapper {

	private final byte[] body;

	public MyHttpServletRequestWrapper(HttpServletRequest request) throws IOException {
		super(request);
		// Drains the original stream here, so from now on only the kept copy holds the body and
		// all reads must go through this wrapper.
		body = readBytes(request.getInputStream());
	}

	/**
	 * @param request http request
	 * @return the request's body as a UTF-8 String, or null when it can't be read
	 */
	public String getBodyString(ServletRequest request) {
		try {
			return new String(readBytes(request.getInputStream()), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies 4096 bytes at a time until read returns -1; an empty body gives an empty array.
	 */
	private static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		return out.toByteArray();
	}

	@Override
	public ServletInputStream getInputStream() {
		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		return new ServletInputStream() {

			@Override
			public int read() {
				return in.read();
			}

			@Override
			public boolean isFinished() {
				// True once every byte has been read, and true at once for an empty body.
				return in.available() == 0;
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(ReadListener readListener) {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public BufferedReader getReader() throws IOException {
		return new BufferedReader(new InputStreamReader(getInputStream(), "UTF-8"));
	}
}
