/*
 * Holds one business-log record as eleven String properties with plain getters and setters.
 * Nothing is checked or converted, and each property stays null until its setter is called.
 * LocalLogsTest reads written records back by the keys logType, functionName and appCode, which
 * match property names here.
 */
package com.welneren.modle;

/**
 * business log record, written by BusinessLogs as one JSON line
 *
 */
public class Biz {

	private String actionName;

	private String appCode;

	private String appName;

	private String functionName;

	private String logType;

	private String moduleName;

	/**
	 * The spelling operater is the property name itself, and its getter and setter use the same
	 * spelling.
	 */
	private String operater;

	/**
	 * Kept as text, so whatever form the caller passes is stored as given and is never parsed into
	 * a date.
	 */
	private String operateTime;

	private String remark;

	private String rstContent;

	private String srcContent;

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getOperater() {
		return operater;
	}

	public void setOperater(String operater) {
		this.operater = operater;
	}

	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRstContent() {
		return rstContent;
	}

	public void setRstContent(String rstContent) {
		this.rstContent = rstContent;
	}

	public String getSrcContent() {
		return srcContent;
	}

	public void setSrcContent(String srcContent) {
		this.srcContent = srcContent;
	}
}
