package com.welneren.util.test;

/** 参数初始化 */
public interface OptionHandler {

  /** 参数初始化 */
  public void activateOptions();

}
