/*
 * Holds one visit-log record as twenty-five properties, each with a plain getter and setter and no
 * checks. Twenty-three are String and two, port and status, are int. The Strings stay null until
 * set, while port and status start at 0, so an unset status reads as 0 rather than as missing.
 * LocalLogsTest shows what the visit writer fills in, such as logType visit, status from a
 * response copier, and uriQuery joining the query string with the request body.
 */
package com.welneren.modle;

/**
 * visit log record, written by VisitLogs as one JSON line
 *
 */
public class DataLog {

	private String appName;

	private String appCode;

	private String clientIp;

	private String serverIp;

	/**
	 * Kept as text; this class neither formats nor parses it.
	 */
	private String date;

	private String level;

	/**
	 * Separate from host: in the tests it holds a client address taken from proxy headers such as
	 * WL-Proxy-Client-IP, and falls back to the remote address 127.0.0.1.
	 */
	private String headHost;

	private String host;

	private int port;

	private String method;

	private String uri;

	/**
	 * Holds more than the query string: for the JSON request in LocalLogsTest, query a=1 and body
	 * {"id":7} give a=1{"id":7}.
	 */
	private String uriQuery;

	private String referer;

	private String machineName;

	/**
	 * A String, so a caller-given value such as 12 is kept exactly as given, with no unit
	 * attached.
	 */
	private String elapsedTime;

	private String loggerName;

	private String message;

	/**
	 * Holds text, such as an exception class name passed by the caller, not a Throwable.
	 */
	private String exception;

	private String userName;

	private int status;

	private String logType;

	private String functionDescr;

	/**
	 * Stays empty in the tests unless the request is JSON and the response is a copier; in that
	 * case it holds the copied bytes as text.
	 */
	private String responseBody;

	private String userAgent;

	private String threadName;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getHeadHost() {
		return headHost;
	}

	public void setHeadHost(String headHost) {
		this.headHost = headHost;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUriQuery() {
		return uriQuery;
	}

	public void setUriQuery(String uriQuery) {
		this.uriQuery = uriQuery;
	}

	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public String getMachineName() {
		return machineName;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}

	public String getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(String elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public String getLoggerName() {
		return loggerName;
	}

	public void setLoggerName(String loggerName) {
		this.loggerName = loggerName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getFunctionDescr() {
		return functionDescr;
	}

	public void setFunctionDescr(String functionDescr) {
		this.functionDescr = functionDescr;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}
}
