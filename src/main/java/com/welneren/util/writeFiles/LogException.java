package com.welneren.util.writeFiles;

/**
 * Write file exception
 *
 */
public class LogException extends  Exception{

	private static final long serialVersionUID = 1L;
	public String msg;
	
	/**
	 * msg is the message and e the cause.
	 */
	public LogException(String msg,Exception e)
	{
		super(msg, e);
		this.msg = msg;
	}
}
