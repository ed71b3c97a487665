package com.welneren;

import com.welneren.util.MyHttpServletRequestWrapper;
import com.welneren.util.response.HttpServletResponseCopier;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * visit log filter: map it on /* and every request is written by VisitLogs with its response body
 *
 */
public class GetLogs implements Filter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// The body is read once here, so the servlet and the log can both read it.
		MyHttpServletRequestWrapper requestWrapper = new MyHttpServletRequestWrapper((HttpServletRequest) request);
		HttpServletResponseCopier responseCopier = new HttpServletResponseCopier((HttpServletResponse) response);
		chain.doFilter(requestWrapper, responseCopier);
		responseCopier.flushBuffer();
		VisitLogs.writeOneRecord(requestWrapper, responseCopier, "");
	}
}
