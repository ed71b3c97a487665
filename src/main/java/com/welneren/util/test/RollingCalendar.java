/*
 * A GregorianCalendar that adds nothing but a fixed serialization id.
 */
package com.welneren.util.test;

import java.util.GregorianCalendar;

/**
 * @Description 日志滚动日历
 *
 */
public class RollingCalendar extends GregorianCalendar {

	private static final long serialVersionUID = 1L;
}
