/*
 * Delivers the end of a request to the caller: onResponse gets one Result whose integer code and
 * JSONObject data are fixed at construction.
 */
package com.garnetix.network;

import org.json.JSONObject;

/**
 * 请求的响应回调<br/>
 * */
public interface Response {

	/**
	 * 请求结束时回调
	 * @param result 服务器返回的ret及data, 网络错误时data为null
	 */
	void onResponse(Result result);

	class Result {

		private final int code;

		private final JSONObject data;

		public Result(int code, JSONObject data) {
			this.code = code;
			this.data = data;
		}

		public int getCode() {
			return code;
		}

		public JSONObject getData() {
			return data;
		}
	}
}
