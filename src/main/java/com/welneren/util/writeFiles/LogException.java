package com.welneren.util.writeFiles;

/**
 * Write file exception
 *
 */
public class LogException extends  Exception{

	private static final long serialVersionUID = 1L;
	public String msg;
	
	/**
	 * Only msg is kept; the cause e is not stored.
	 */
	public LogException(String msg,Exception e)
	{
		this.msg = msg;
	}
}
