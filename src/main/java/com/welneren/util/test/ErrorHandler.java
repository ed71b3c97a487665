package com.welneren.util.test;

/** 异常处理 */
public interface ErrorHandler extends OptionHandler {

  /** 设置异常信息 */
  
  public void error(String message,Exception e,int code);
  

  /**
   * 设置异常信息
   * @param message
   */
  public void error(final String message);
}
