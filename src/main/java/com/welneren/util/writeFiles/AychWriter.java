/*
 * Writes one message to a named log on its own thread. run gets the LogWriter for fileName, logs
 * content, prints any LogException, then prints the elapsed milliseconds.
 */
package com.welneren.util.writeFiles;

public class AychWriter extends Thread {
	
	private String content;
	
	private String fileName;
	
	public AychWriter(String content,String fileName){
		this.content = content;
		this.fileName = fileName;
	}
	
	 @Override
	 public void run(){
		System.out.println("开始执行run()");
		LogWriter logger = null;

		long startTime = System.currentTimeMillis();
		
		try {
			logger = LogWriter.getLogWriter(fileName);
			logger.log(content);
		} catch (LogException e1) {
			e1.printStackTrace();
		}
		
		
		long endTime = System.currentTimeMillis();
		
		System.out.println("总消耗时间："+(endTime-startTime));
		
	 }
}
