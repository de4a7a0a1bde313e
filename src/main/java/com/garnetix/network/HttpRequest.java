/*
 * Holds one HTTP call: its address, a parameter map, a method that defaults to POST, the Response
 * callback and three volatile flags that other threads may read. Setters return this, so a request
 * can be built by chaining. connect hands the whole object to the controller's API client.
 * onConnectStart and onConnectStop then move the flags from processing to finished.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.GarnetixController;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求的封装类<br/>
 * */
public class HttpRequest {
	
	/**
	 * 请求过程中被终止
	 */
	protected volatile boolean interrupted = false;
	
	/**
	 * 请求已结束
	 */
	protected volatile boolean finished = false;
	
	/**
	 * 请求发送中
	 */
	protected volatile boolean processing = false;
	
	/**
	 * 请求地址
	 */
	protected String requestAddress;
	
	/**
	 * 请求参数
	 */
	protected Map<String,String> paramMap = new HashMap<String,String>();
	
	/**
	 * 请求返回的响应对象
	 */
	protected Response response;
	
	/**
	 * 请求方法
	 */
	protected String requestMethod = "POST";
	
	public HttpRequest(){
	}
	
	/**
	 * 启动请求
	 */
	public void connect() {
		GarnetixController.getInstance().getApiClient().connect(this);
	}
	
	public HttpRequest setRequestAddress(String requestAddress){
		this.requestAddress = requestAddress;
		return this;
	}
	
	public HttpRequest addParam(String param, String value){
		this.paramMap.put(param, value);
		return this;
	}
	
	public HttpRequest setResponse(Response response){
		this.response = response;
		return this;
	}
	
	public HttpRequest setRequestMethod(String method){
		this.requestMethod = method;
		return this;
	}
	
	/**
	 * 请求是否过程中被终止
	 * @return true-是, false-否
	 */
	public boolean isInterrupted() {
		return interrupted;
	}
	
	/**
	 * 请求是否已结束
	 * @return true-是, false-否
	 */
	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * 请求是否已发送正在执行中
	 * @return true-是, false-否
	 */
	public boolean isProcessing() {
		return processing;
	}

	public String getRequestMethod() {
		return requestMethod;
	}
	
	public String getRequestAddress() {
		return requestAddress;
	}

	public Map<String, String> getParamMap() {
		// Returns the live map, not a copy, so changes made through it alter this request's
		// parameters.
		return paramMap;
	}

	public Response getResponse() {
		return this.response;
	}
	
	/**
	 * 重置状态
	 */
	public void reset() {
		// Clears all three flags so the same object can be sent again; the address, parameters and
		// response are kept.
		this.interrupted = false;
		this.finished = false;
		this.processing = false;
	}
	
	/**
	 * 终止请求
	 */
	public void interrupt() {
		this.interrupted = true;
	}
	
	/**
	 * 请求执行中
	 */
	protected void onConnectStart() {
		this.processing = true;
	}

	/**
	 * 请求结束
	 */
	protected void onConnectStop() {
		// Ends with processing false and finished true; within this class only reset clears
		// finished again.
		this.processing = false;
		this.finished = true;
	}
	
}
