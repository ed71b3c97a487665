package com.welneren;

import com.alibaba.fastjson.JSON;
import com.welneren.modle.Biz;
import com.welneren.util.Config;
import com.welneren.util.test.FilesLogUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * business logs
 *
 */
public class BusinessLogs {

	/**
	 * Get Http request data
	 * @param request http request
	 * @param response http response
	 * @param actionName Action name
	 * @param functionName Functional name  ex.New house search
	 * @param moduleName Module name
	 * @param operater Operator
	 * @param operateTime 	Operation time ex. 2018-08-08 10:10:10:1
	 * @param rstContent Result content
	 * @param srcContent Source content
	 * @param remark 	Remarks  ex. Query data success or failure information.etc
	 *
	 */
	public static void writeOneRecord( HttpServletRequest request,  HttpServletResponse response,
									   String actionName,
									   String functionName,
									   String moduleName,
									   String operater,
									   String operateTime  ,
									   String rstContent,
									   String srcContent,
									   String remark) {

		// Only the URL is read from the request here; it decides whether the record is written at
		// all.
		String url = request.getRequestURL().toString();
		Config config = new Config();
		String appCode = config.getProperty("appCode");
		String localFilePath = config.getProperty("localFilePath");
		String includeFileExtension = config.getProperty("includeFileExtension");
		String nasPath = config.getProperty("nasPath");
		String maxFileSize = config.getProperty("maxFileSize");
		int fileSize = 0;
		// A missing or empty maxFileSize leaves fileSize at 0; a non-numeric value throws
		// NumberFormatException.
		if(maxFileSize!=null&&!maxFileSize.isEmpty()){
			fileSize = Integer.valueOf(maxFileSize);
		}
		String jsons = config.getLogUrlSetting();
		Pattern FILTER_EXT = null;
		if(includeFileExtension!=null) {
			FILTER_EXT = Pattern.compile(includeFileExtension);
		}

		// A full match of the whole URL against includeFileExtension skips the record, so the
		// pattern lists what is excluded. With no pattern configured, every request is logged.
		if(FILTER_EXT == null || !FILTER_EXT.matcher(url).matches()) {
			// Business records always carry an empty appName, unlike visit records, which read it
			// from config.
			String appName = "";
			Biz logs = getCreateBiz(request, response,   actionName,   functionName,   moduleName,   operater,   appCode,   appName,   operateTime,   remark,   rstContent,   srcContent);

			// One JSON object per line, terminated by CRLF.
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
	 * create a Biz record
	 * @param request http request
	 * @param response http response
	 * @param actionName Action name
	 * @param functionName Functional name  ex.New house search
	 * @param moduleName Module name
	 * @param operater Operator
	 * @param appCode Application code  	ex.sd
	 * @param appName 	 Application name  ex. New house
	 * @param operateTime 	Operation time ex. 2018-08-08 10:10:10:1
	 * @param remark 	Remarks  ex. Query data success or failure information.etc
	 * @param rstContent Result content
	 * @param srcContent Source content
	 *
	 * @return the Biz record
	 */
	private static Biz getCreateBiz(HttpServletRequest request, HttpServletResponse response,
									String actionName, String functionName, String moduleName, String operater, String appCode,
									String appName ,String operateTime, String remark ,String rstContent, String srcContent){
		Biz logs = new Biz();

		logs.setActionName(actionName);
		logs.setAppCode(appCode);
		logs.setAppName(appName);
		logs.setFunctionName(functionName);
		// The fixed "biz" type separates these records from "visit" records in the same files. The
		// request and response are not read here.
		logs.setLogType("biz");
		logs.setModuleName(moduleName);
		logs.setOperater(operater);
		logs.setOperateTime(operateTime);

		logs.setRemark(remark);
		logs.setRstContent(rstContent);
		logs.setSrcContent(srcContent);

		return logs;
	}

}
