/*
 * Holds a result code and a data string for BindEmailHandler, which passes the data on only when
 * the result is SUCCESS.
 */
package com.garnetix.event;

public final class BindEmailEvent implements Event {

	/*
	 * 成功
	 */
	public static final int SUCCESS = 0;
	/*
	 * 用户取消
	 */
	public static final int USER_CANCEL = 1;
	/*
	 * 失败
	 */
	public static final int FAILED = 2;

	private int result;
	private String data;

	public BindEmailEvent(int result, String data) {
		this.result = result;
		this.data = data;
	}

	public int getResult() {
		return result;
	}

	public String getData() {
		return data;
	}

}
