package com.welneren.util;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * http response wrapper, handed to VisitLogs with the caller's own record values
 *
 */
public class ResponseWrapper extends HttpServletResponseWrapper {

	public ResponseWrapper(HttpServletResponse response) {
		super(response);
	}
}
