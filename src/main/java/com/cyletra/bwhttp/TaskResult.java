/*
 * Result of one task: a code that defaults to error and a message, held per instance, plus a
 * single static data object shared by all instances that holds the last value set.
 */
package com.cyletra.bwhttp;

public class TaskResult {

	public static int CODE_SUCCESS = 1;
	public static int CODE_ERROR = 0;

	public int code = CODE_ERROR;
	public String message = null;
	
	private static Object data = null;

	public static Object getResultData() {
		return getData();
	}

	public static void setResultData(Object dat) {
		setData(dat);
	}

	public static Object getData() {
		return data;
	}

	public static void setData(Object dat) {
		data = dat;
	}
}
