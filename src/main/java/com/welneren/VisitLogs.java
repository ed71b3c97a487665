/*
 * Builds one JSON "visit" log line per HTTP request and appends it to a local log file through
 * FilesLogUtils. Each public writer reads its settings from a new Config and skips any URL that
 * wholly matches the includeFileExtension pattern. It then delegates to getCreateDataLog, which
 * gathers client and server addresses, query text, request body, form fields, user name and timing
 * into a DataLog. The overloads differ in where the status and response body come from: a fixed
 * 200, a HttpServletResponseCopier's captured bytes, or caller arguments. They also differ in the
 * target: localFilePath itself, a year/month/day subfolder of it, or localFilePath followed by a
 * MyThread started with nasPath.
 */
package com.welneren;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.welneren.modle.DataLog;
import com.welneren.util.Config;
import com.welneren.util.MyHttpServletRequestWrapper;
import com.welneren.util.MyThread;
import com.welneren.util.ResponseWrapper;
import com.welneren.util.response.HttpServletResponseCopier;
import com.welneren.util.test.FilesLogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * visit logs
 *
 */
public class VisitLogs {

	/**
	 * 获取http请求数据
	 * @param request http请求信息
	 * @param response http 返回信息
	 * @param userName 用户名
	 */
	public static void writeOneRecord(HttpServletRequest request,  HttpServletResponse response,String userName){
		// getRequestURL excludes the query string, so the extension filter below sees only scheme,
		// host, port and path.
		String url = request.getRequestURL().toString();
		Config config = new Config();
		String appCode = config.getProperty("appCode");
		String appName = config.getProperty("appName");
		String localFilePath = config.getProperty("localFilePath");
		String includeFileExtension = config.getProperty("includeFileExtension");
		String maxFileSize = config.getProperty("maxFileSize");
		int fileSize = 0;
		if(maxFileSize!=null&&!maxFileSize.isEmpty()){
			// An absent or empty maxFileSize leaves 0 as the size passed to writeString2File; a
			// non-numeric value throws NumberFormatException out of this method before anything is
			// logged.
			fileSize = Integer.valueOf(maxFileSize);
		}
		String LogResponseJsonBody = config.getProperty("LogResponseJsonBody");
		// The URL-prefix JSON array consumed by getCreateDataLog; it is parsed there, not here.
		String jsons = config.getLogUrlSetting();
		Pattern FILTER_EXT = null;
		if(includeFileExtension!=null) {
			FILTER_EXT = Pattern.compile(includeFileExtension);
		}

		if(FILTER_EXT == null || !FILTER_EXT.matcher(url).matches()) {
			// A plain HttpServletResponse gives no captured body here, so status is fixed at 200
			// and the response body passed on is empty.
			DataLog logs = getCreateDataLog(request, response, 200, userName, jsons, includeFileExtension, appCode,
									appName,  "visit",
									"",   "", LogResponseJsonBody,  "", "", "");

			// Each record is one JSON object terminated by CRLF, so the file holds one record per
			// line.
			String record =JSON.toJSONString(logs) + "\r\n";
			try {
				record = new String(record.getBytes("UTF-8"), "utf-8");
				// The record goes straight into localFilePath with no date subfolder.
				FilesLogUtils.getIn().writeString2File(record,localFilePath,fileSize);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wrapper http parameters
	 * @param request HTTP request
	 * @param response HTTP response
	 * @param userName
	 *
	 */
	public static void writeOneRecord(HttpServletRequest request,  HttpServletResponseCopier response, String userName){
		String url = request.getRequestURL().toString();
		Config config = new Config();
		String appCode = config.getProperty("appCode");
		String appName = config.getProperty("appName");
		String localFilePath = config.getProperty("localFilePath");
		String includeFileExtension = config.getProperty("includeFileExtension");
		String maxFileSize = config.getProperty("maxFileSize");
		int fileSize = 0;
		if(maxFileSize!=null&&!maxFileSize.isEmpty()){
			fileSize = Integer.valueOf(maxFileSize);
		}
		String LogResponseJsonBody = config.getProperty("LogResponseJsonBody");
		String jsons = config.getLogUrlSetting();
		Pattern FILTER_EXT = null;
		if(includeFileExtension!=null) {
			FILTER_EXT = Pattern.compile(includeFileExtension);
		}

		if(FILTER_EXT == null || !FILTER_EXT.matcher(url).matches()) {
			// The request's Content-Type, not the response's, decides whether the copier's
			// captured bytes are decoded; for any other type responseBody stays empty.
			String contentType = request.getHeader("Content-Type");
			String responseBody = "";
			if(contentType!=null&&contentType.indexOf("application/json")!=-1) {
				// getBytes returns what the copier has captured so far, so this is meant to run
				// after the response has been written.
				byte[] bytes = response.getBytes();
				if (bytes != null) {

					try {
						// The bytes are decoded as UTF-8 whatever charset the header names.
						responseBody = new String(bytes, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

			// Unlike the plain-response overload, the real status comes from the copier.
			DataLog logs = getCreateDataLog(request, response, response.getStatus(), userName, jsons, includeFileExtension, appCode,
									appName,  "visit",
									 "",  responseBody, LogResponseJsonBody,  "", "", "");

			String record =JSON.toJSONString(logs) + "\r\n";
			try {
				record = new String(record.getBytes("UTF-8"), "utf-8");
				FilesLogUtils.getIn().writeString2File(record,localFilePath,fileSize);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * Wrapper http parameters
	 * @param request HTTP request
	 * @param response HTTP response
	 * @param userName
	 *
	 */
	public static void writeOneRecordTOTxCloud(HttpServletRequest request,  HttpServletResponseCopier response, String userName){
		String url = request.getRequestURL().toString();
		Config config = new Config();
		String appCode = config.getProperty("appCode");
		String appName = config.getProperty("appName");
		String localFilePath = config.getProperty("localFilePath");
		String includeFileExtension = config.getProperty("includeFileExtension");
		String maxFileSize = config.getProperty("maxFileSize");


		//按照年月日 创建文件夹存储存放日志信息
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Formatting then splitting keeps month and day zero-padded, so the directory names sort
		// in date order.
		String dateString = simpleDateFormat.format(new Date());
		String[] dateStrarr = dateString.split("-");

		String year = dateStrarr[0];
		String month = dateStrarr[1];
		String day = dateStrarr[2];

		// Records land under a per-day folder, e.g. localFilePath "/logs" becomes
		// "/logs/YYYY/MM/DD" for the current day; the date is read at call time, so a record
		// written around midnight goes to whichever day the clock shows then.
		String LocalFilePathTOTxCloud = localFilePath+"/"+year+"/"+month+"/"+day;

		int fileSize = 0;
		if(maxFileSize!=null&&!maxFileSize.isEmpty()){
			fileSize = Integer.valueOf(maxFileSize);
		}
		String LogResponseJsonBody = config.getProperty("LogResponseJsonBody");
		String jsons = config.getLogUrlSetting();
		Pattern FILTER_EXT = null;
		if(includeFileExtension!=null) {
			FILTER_EXT = Pattern.compile(includeFileExtension);
		}

		if(FILTER_EXT == null || !FILTER_EXT.matcher(url).matches()) {
			String contentType = request.getHeader("Content-Type");
			String responseBody = "";
			if(contentType!=null&&contentType.indexOf("application/json")!=-1) {
				byte[] bytes = response.getBytes();
				if (bytes != null) {
					try {
						responseBody = new String(bytes, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

			DataLog logs = getCreateDataLog(request, response, response.getStatus(), userName, jsons, includeFileExtension, appCode,
					appName,  "visit",
					 "",  responseBody, LogResponseJsonBody,  "", "", "");

			String record =JSON.toJSONString(logs) + "\r\n";
			try {
				record = new String(record.getBytes("UTF-8"), "utf-8");
				// Only the target directory differs from writeOneRecord with a copier.
				FilesLogUtils.getIn().writeString2File(record,LocalFilePathTOTxCloud,fileSize);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}






	/**
	 * Wrapper http parameters
	 * @param request HTTP request
	 * @param responseCopier HTTP response
	 * @param userName
	 * @param responsebody not used
	 *
	 */
	public static void writeOneRecord(HttpServletRequest request,  HttpServletResponseCopier responseCopier, String userName, String responsebody){
		String url = request.getRequestURL().toString();
		Config config = new Config();
		String appCode = config.getProperty("appCode");
		String appName = config.getProperty("appName");
		String localFilePath = config.getProperty("localFilePath");

		//按照年月日 创建文件夹存储存放日志信息
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = simpleDateFormat.format(new Date());
		String[] dateStrarr = dateString.split("-");

		String year = dateStrarr[0];
		String month = dateStrarr[1];
		String day = dateStrarr[2];

		// Same dated subfolder layout as writeOneRecordTOTxCloud, so both methods write into one
		// directory tree for a given day.
		String LocalFilePathTOTxCloud = localFilePath+"/"+year+"/"+month+"/"+day;

		String includeFileExtension = config.getProperty("includeFileExtension");
		String maxFileSize = config.getProperty("maxFileSize");
		int fileSize = 0;
		if(maxFileSize!=null&&!maxFileSize.isEmpty()){
			fileSize = Integer.valueOf(maxFileSize);
		}
		String LogResponseJsonBody = config.getProperty("LogResponseJsonBody");
		String jsons = config.getLogUrlSetting();
		Pattern FILTER_EXT = null;
		if(includeFileExtension!=null) {
			FILTER_EXT = Pattern.compile(includeFileExtension);
		}

		if(FILTER_EXT == null || !FILTER_EXT.matcher(url).matches()) {
			String contentType = request.getHeader("Content-Type");
			String responseBody = "";
			if(contentType!=null&&contentType.indexOf("application/json")!=-1) {
				byte[] bytes = responseCopier.getBytes();
				if (bytes != null) {
					try {
						responseBody = new String(bytes, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

			DataLog logs = getCreateDataLog(request, responseCopier, responseCopier.getStatus(), userName, jsons, includeFileExtension,
									 appCode, appName, "visit",
									 "",  responseBody, LogResponseJsonBody,  "", "", "");
			String record =JSON.toJSONString(logs) + "\r\n";
			try {
				record = new String(record.getBytes("UTF-8"), "utf-8");
				FilesLogUtils.getIn().writeString2File(record,LocalFilePathTOTxCloud,fileSize);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * Wrapper http parameters
	 *@param request HTTP request
	 * @param responseCopier HTTP response
	 * @param userName
	 *         
	 */
	public static void writeOneRecordToNas(HttpServletRequest request,  HttpServletResponseCopier responseCopier,String userName){
		String url = request.getRequestURL().toString();
		Config config = new Config();
		String appCode = config.getProperty("appCode");
		String appName = config.getProperty("appName");
		String localFilePath = config.getProperty("localFilePath");
		String includeFileExtension = config.getProperty("includeFileExtension");
		String nasPath = config.getProperty("nasPath");
		String LogResponseJsonBody = config.getProperty("LogResponseJsonBody");
		String maxFileSize = config.getProperty("maxFileSize");
		int fileSize = 0;
		if(maxFileSize!=null&&!maxFileSize.isEmpty()){
			fileSize = Integer.valueOf(maxFileSize);
		}
		String jsons = config.getLogUrlSetting();
		Pattern FILTER_EXT = null;
		if(includeFileExtension!=null) {
			    FILTER_EXT = Pattern.compile(includeFileExtension);
		}

		if(FILTER_EXT == null || !FILTER_EXT.matcher(url).matches()) {
			String contentType = request.getHeader("Content-Type");
			String responseBody = "";
			if(contentType!=null&&contentType.indexOf("application/json")!=-1) {
				byte[] bytes = responseCopier.getBytes();
				if (bytes != null) {
					try {
						responseBody = new String(bytes, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			DataLog logs = getCreateDataLog(request, responseCopier, responseCopier.getStatus(), userName, jsons, includeFileExtension, appCode,
									 appName, "visit",
									 "",  responseBody, LogResponseJsonBody,  "", "", "");
			String record =JSON.toJSONString(logs) + "\r\n";
			try {
				record = new String(record.getBytes("UTF-8"), "utf-8");
				// The record is appended locally first; the thread below is started only if this
				// call returns normally.
				FilesLogUtils.getIn().writeString2File(record,localFilePath,fileSize);

				// A new MyThread is created and started for every logged request, receiving the
				// local log path and nasPath; this method does not wait for it.
				new MyThread(localFilePath,nasPath).start();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}




	/**
	 * 获取http请求数据写入文件
	 * @param request http请求信息
	 * @param response http返回信息
	 * @param status http 返回信息状态码
	 * @param userName 用户名
	 * @param responseBody http 返回信息
	 * @param message message
	 * @param elapsedTime elapsed time
	 * @param exception exception
	 *
	 */
	public static void writeOneRecord( HttpServletRequest request,  ResponseWrapper response, 
			 int status, String userName, 
			 String responseBody ,
			  String message ,
			 String elapsedTime ,
			 String exception ){
		// Status, body, message, timing and exception are logged as the caller gives them; only
		// the URL filter and file settings are looked up here.
		String url = request.getRequestURL().toString();
		Config config = new Config();
		String appCode = config.getProperty("appCode");
		String appName = config.getProperty("appName");
		String localFilePath = config.getProperty("localFilePath");
		String includeFileExtension = config.getProperty("includeFileExtension");
		String LogResponseJsonBody = config.getProperty("LogResponseJsonBody");
		String maxFileSize = config.getProperty("maxFileSize");
		int fileSize = 0;
		if(maxFileSize!=null&&!maxFileSize.isEmpty()){
			fileSize = Integer.valueOf(maxFileSize);
		}
		String jsons = config.getLogUrlSetting();
		Pattern FILTER_EXT = null;
		if(includeFileExtension!=null) {
			 FILTER_EXT = Pattern.compile(includeFileExtension);
		}

		if(FILTER_EXT == null || !FILTER_EXT.matcher(url).matches()) {
			// Arguments follow getCreateDataLog's order (message, exception, elapsedTime), which
			// differs from this method's own parameter order.
			DataLog logs = getCreateDataLog( request,  response, status, userName, jsons, includeFileExtension, appCode, appName,
					  "visit",
					 "", 	   responseBody, 	LogResponseJsonBody,	   message, 	   exception , elapsedTime);
			String record =JSON.toJSONString(logs) + "\r\n";
			try {
				record = new String(record.getBytes("UTF-8"), "utf-8");
				FilesLogUtils.getIn().writeString2File(record,localFilePath,fileSize);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * create a dataLog record
	 * @param request http request
	 * @param response http response
	 * @param status http statusCode os response
	 * @param userName user name
	 * @param jsons url prefixes setting
	 * @param functionDescr function
	 * @param exception exception description
	 * @param responseBody
	 * @return the dataLog record
	 */
	private static DataLog getCreateDataLog(HttpServletRequest request, HttpServletResponse response, int status, 
			String userName, String jsons, String includeFileExtension, String appCode, String appName,
			String logType, String functionDescr, String responseBody, String LogResponseJsonBody, String message, String exception,String elapsedTime){
		// Builds the DataLog from the request plus the given status, body, message, exception and
		// timing strings.
		DataLog logs = new DataLog();
		// HTTP Request source IP
		String fromIp = request.getRemoteAddr();
		String url = request.getRequestURL().toString();
		// A missing query string becomes "" so the prefix branch below can tell whether to start
		// with "?" or append with "&".
		String urlParameter = request.getQueryString() != null?request.getQueryString():"";
		// Request processing machine IP
		String serverIp = request.getLocalAddr();
		String newParameter = "";

		// An empty userName falls back to the session's "UserName" attribute. No session is
		// created: the response may already be committed.
		HttpSession session = request.getSession(false);
		if(userName.isEmpty()&&session != null&&session.getAttribute("UserName") != null){
			userName = session.getAttribute("UserName").toString();
		}

		// jsons is a JSON array of URL fragments; for each fragment found in the URL, the rest of
		// the URL after its first occurrence is added to the query text as FromLogParameter.
		if(!jsons.trim().isEmpty()){
			JSONArray urlPrefixes = JSONArray.parseArray(jsons);
			if(urlPrefixes.size() > 0 && !urlPrefixes.isEmpty()){
				for(int i = 0; i < urlPrefixes.size(); i++) {
					Object item = urlPrefixes.get(i);
					if (item != null) {
						String prefix = (String) item;
						if (url.indexOf(prefix) != -1) {
							newParameter = url.substring(url.indexOf(prefix) + prefix.length());
							if (!"".equals(urlParameter)) {
								urlParameter = urlParameter + "&FromLogParameter=" + newParameter;
							} else {
								urlParameter = "?FromLogParameter=" + newParameter;
							}
						}
					}
				}
			}
		}

		logs.setAppName(appName);
		logs.setAppCode(appCode);
		logs.setClientIp(fromIp);
		logs.setServerIp(serverIp);
		 //Generate millisecond-level time stamps
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// A new SimpleDateFormat per call keeps this non-thread-safe class from being shared
		// across request threads.
		logs.setDate(sdf.format(new Date()));
		logs.setLevel("info");
		// headHost prefers proxy headers through getIpAddr, while clientIp above keeps the raw
		// remote address.
		logs.setHeadHost(getIpAddr(request));
		logs.setHost(request.getHeader("Host"));
		logs.setPort(request.getLocalPort());
		logs.setMethod(request.getMethod());
		logs.setUri(url);
		String dataForm = "";
		String contentType = request.getContentType()!=null?request.getContentType():"";
		// Form fields are serialized only for url-encoded requests, matched case-insensitively;
		// the parameter map becomes JSON of each name to its array of values.
		if(contentType.toLowerCase().indexOf("application/x-www-form-urlencoded")!=-1){
			Map<String, String[]> params = request.getParameterMap();
			dataForm = JSON.toJSONString(params);
		}


		MyHttpServletRequestWrapper bodyReq = null;
		try {
			// Wrapping reads the request body; if that throws IOException, data stays null and is
			// treated as empty below.
			bodyReq = new MyHttpServletRequestWrapper(request);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String data = bodyReq != null ? bodyReq.getBodyString(bodyReq) : null;

		StringBuffer sb = new StringBuffer("");
		// uriQuery joins query text, body and form JSON with no separator, e.g. "a=1" and
		// "{\"x\":1}" give "a=1{\"x\":1}".
		sb.append(urlParameter!=null?urlParameter:"");
		sb.append(data!=null?data:"");
		sb.append(dataForm!=null?dataForm:"");

		logs.setUriQuery(sb.toString());
		// referer holds the request URL, not the Referer header.
		logs.setReferer(url);
		logs.setMachineName(request.getLocalName());

		logs.setElapsedTime(elapsedTime);
		logs.setLoggerName(GetLogs.class.getName());

		logs.setMessage(message);
		logs.setException(exception);

		logs.setUserName(userName);
		logs.setStatus(status);
		logs.setLogType(logType);
		logs.setFunctionDescr(functionDescr);
		logs.setResponseBody(responseBody);

		logs.setUserAgent(request.getHeader("User-Agent"));
		logs.setThreadName(Thread.currentThread().getName());

		return logs;
	}
	  private static String getIpAddr(HttpServletRequest request) {
	  // Tries x-forwarded-for, then Proxy-Client-IP, then WL-Proxy-Client-IP, then getRemoteAddr;
	  // a header that is missing, empty or "unknown" in any case passes on to the next. A
	  // forwarded list such as "a, b" is returned whole.
	  String ip = request.getHeader("x-forwarded-for");
	  if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
	   ip = request.getHeader("Proxy-Client-IP");
	  }
	  if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
	   ip = request.getHeader("WL-Proxy-Client-IP");
	  }
	  if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
	   ip = request.getRemoteAddr();
	  }
	  return ip;
	 }

	/**
	 * Tries one exclusion pattern against a sample path and prints "1" on a full match, "2"
	 * otherwise.
	 */
	public static void main (String[] args){
		String includeFileExtension = ".*(\\.ico|\\.gif|\\.jpg|\\.png|\\.bmp|\\.css|\\.js|\\.jsx|\\.axd|\\.jsp|\\.cap|\\.html$)";
		// The trailing ".*" lets text follow the extension, so the sample with its query string
		// matches and "1" is printed; the pattern above puts "$" inside the group, so under
		// matches() it would not accept that sample.
		String u = ".*(\\.ico|\\.gif|\\.jpg|\\.png|\\.bmp|\\.css|\\.js|\\.jsx|\\.axd|\\.jsp|\\.cap|\\.html).*";
		String url = "/baidu.html?from=noscript";
		Pattern FILTER_EXT = Pattern.compile(u);
		if(FILTER_EXT.matcher(url).matches()){
			System.out.println("1");
        }else {
			System.out.println("2");
        }
	}


}
