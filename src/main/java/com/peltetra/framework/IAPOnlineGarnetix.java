/*
 * Implements in-app purchase for the plugin framework on top of GarnetixWrapper. Constructing it
 * starts SDK init with the developer info. payForProduct, on the main thread, checks init, network
 * and login (logging in first if needed). addPayment then validates the product fields, fetches an
 * order id from the server, and payOnline submits a platform payment carrying that id. Every
 * outcome goes through payResult, which posts IAPWrapper.onPayResult on the main thread with codes
 * such as 0 paid, 1 failed, 3 no network, 4 missing field, 5 init ok and 6 init failed or not
 * inited.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.event.PaymentEvent;
import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.manager.PaymentManager;
import com.peltetra.Util.SdkHttpListener;

import java.util.Hashtable;

public class IAPOnlineGarnetix implements InterfaceIAP {

	private static final String LOG_TAG = "IAPOnlineGarnetix";
	/**
	 * Static, so the most recently constructed instance owns the activity and receives every pay
	 * result.
	 */
	private static Activity mActivity = null;
	private static InterfaceIAP mIAPOnline = null;
	/**
	 * Holds the last order id from the server; getOrderId returns it. A failed fetch leaves the
	 * previous value.
	 */
	private static String mOrderId = "";
	private static boolean mDebug = false;

	/**
	 * Written by addPayment and read later by payOnline; each new addPayment replaces them.
	 */
	private String productId;
	private String roleId;
	private String serverId;
	private String roleName;
	
	public IAPOnlineGarnetix(Context context) {
		// A context that is not an Activity throws ClassCastException here.
		mActivity = (Activity)context;
		mIAPOnline = this;
		
		Hashtable<String, String> info = Wrapper.getDeveloperInfo();
		
		configDeveloperInfo(info);
	}
	
	private static void LogD(String msg) {
		if(mDebug) {
			Log.d(LOG_TAG, msg);
		}
	}
	
	private static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	
	private void addPayment(final Hashtable<String, String> info) {
		try {
			LogD("productInfo==>" + info.toString());
			System.out.println("productInfo==>" + info.toString());
			
			productId = info.get("Product_Id");
			final String productName = info.get("Product_Name");
			final String productPrice = info.get("Product_Price");
			final String productCount = info.get("Product_Count");
			roleId = info.get("Role_Id");
			roleName = info.get("Role_Name");
			serverId = info.get("Server_Id");
			final String productType = info.get("Product_Type");
			final String goldNum = info.get("Coin_Num");
			
			// Product_Count, Coin_Num and EXT are not checked here. A missing count fails at
			// parseInt below and is reported through the catch as code 1.
			if(productId==null||productName==null||productPrice==null||roleId==null||roleName==null||serverId==null||productType==null){
				payResult(4, "something is null");
				return;
			}
			
			
			String extBuffer = info.get("EXT");
			String ext = "";
			if (extBuffer == null){
				ext = "";
			}else
				ext=extBuffer;
			
			// Counts below 2 are treated as 1. For example, price "2.5" with count "2" gives a
			// total of 5.0, sent as the string "5.0".
			int productCountInt = 1;
			if(Integer.parseInt(productCount) > 1)
				productCountInt = Integer.parseInt(productCount);
			
			final float totalPrice = Float.parseFloat(productPrice)*productCountInt;
			
			Log.i("totalPrice", "totalPrice"+totalPrice);

			Hashtable<String, String> getOrderIdHashTable = IAPWrapper.formatPayRequestData(totalPrice+ "", 
					roleId, serverId, GarnetixWrapper.getUserID(), productId, productName, goldNum, productType, productCount, ext);		
			getOrderIdHashTable.put("r_order_url",
					Wrapper.getSDKParm_r_order_url(GarnetixWrapper.getSDKServerName()));
			
			final SdkHttpListener getOrderIdListener = new SdkHttpListener() {			
				@Override
				public void onError() {
					payResult(1, "getPayOrderId->onError");
				}
				@Override
				public void onResponse(String response) {
					
					LogD("getOrderIdResponse==>" + response);
					// Any exception while parsing the reply or reading its order id is reported as
					// code 1. The callback passed to the parser ignores its results.
					try {
						GetOrderIdCallbackDataInfo cpOrderIdInfo = IAPWrapper
								.handlerGetOrderIdDataFromServer(response,new IPayCallback(){
									@Override
									public void onSuccessed(int type,
											String message) {
										
									}
									@Override
									public void onFailed(int type, String message) {
									}});
						mOrderId = cpOrderIdInfo.orderId;
						PluginWrapper.runOnMainThread(new Runnable(){
							@Override
							public void run() {
								// An empty order id stops the payment with code 1 instead of
								// opening the platform pay flow.
								if (!mOrderId.equals("")) {
									
									payOnline(totalPrice, productName, mOrderId);
								} else {
									payResult(1, "getPayOrderId faild");
								}
							}
						});
					} catch (Exception e) {
						LogE("Error during payment", e);
						payResult(1, "getPayOrderId faild "+e.toString());
					}
				}
			};
			IAPWrapper.getPayOrderId(mActivity, getOrderIdHashTable, getOrderIdListener);			
		} catch (Exception e) {
			LogE("Error during payment", e);
			payResult(1, "getPayOrderId faild "+e.toString());
		}
	}
	
	@Override
	public String getOrderId() {
		return mOrderId;
	}

	@Override
	public String getPluginId() {
		return GarnetixWrapper.getPluginId();
	}

	@Override
	public String getPluginVersion() {
		return GarnetixWrapper.getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		return GarnetixWrapper.getSDKVersion();
	}
	
	@Override
	public void payForProduct(final Hashtable<String, String> info) {
		LogD("ProductInfo==>" + info.toString());
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(!GarnetixWrapper.isInited()){
					payResult(6,
							"inited fialed!");
					return ;
				}
				
				if (!GarnetixWrapper.networkReachable(mActivity)) {
							payResult(3,
									"Network not available!");
					return ;
				}
				
				if (GarnetixWrapper.isLogined()){
					
					addPayment(info);
				}else{
					GarnetixWrapper.userLogin(mActivity, new ILoginCallback() {
						@Override
						public void onSuccessed(int type, String message) {
							
						addPayment(info);
						}
						
						@Override
						public void onFailed(int type, String message) {							
							payResult(1, "Login failed");
						}
					});
				}
			}
		});
		return;
	}

	@Override
	public void setDebugMode(boolean debug) {
		mDebug = debug;
		GarnetixWrapper.setDebugMode(mDebug);
	}
	
	/**
	 * Init success is reported as pay result 5 with the SDK's message, and failure as 6. A repeat
	 * call on an inited SDK reports 5 at once.
	 */
	private void configDeveloperInfo(Hashtable<String, String> info) {
		LogD("initDeveloperInfo invoked " + info.toString());
		ILoginCallback initCallback = new ILoginCallback() {
			
			@Override
			public void onSuccessed(int type, String message) {			
				payResult(5, message);
			}
			
			@Override
			public void onFailed(int type, String message) {
				payResult(6, "initSDK failed! " + message);
			}
		};
		GarnetixWrapper.initSDK(mActivity, info, initCallback);
	}
	
	/**
	 * The server order id rides in the game extra field. Currency comes from UserGarnetix, not from
	 * the product info.
	 */
	private void payOnline(float payPrice, String paymentName, final String orderId){

		Wrapper.getSDKParm_r_nofify_url(GarnetixWrapper.getSDKServerName());
		PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
		
		System.out.println("productId-->"+productId);
		System.out.println("productName-->"+paymentName);
		System.out.println("cost-->"+payPrice);
		System.out.println("currency-->"+UserGarnetix.currency);
		System.out.println("roleName-->"+roleName);
		System.out.println("roleId-->"+roleId);
		System.out.println("serverId-->"+serverId);
		System.out.println("cpOrder-->"+orderId);
		
		request.setProductId(productId);
		request.setProductName(paymentName);
		request.setAmount(payPrice);
		request.setCurrency(UserGarnetix.currency);
		request.setGameUsername(roleName);
		request.setGameUserId(roleId);
		request.setServerId(serverId);
		request.setGameExtra(orderId);
		
		// Each platform outcome maps to one pay result: success gives 0, and every token, server,
		// failure or cancel case gives 1.
		GarnetixPlatform.getInstance().getPaymentManager().requestPay(mActivity,request,new PaymentHandler() {
			
			@Override
			protected void onUserTokenUnavailable() {
				payResult(1, "用户token验证失败");
			}
			
			@Override
			protected void onServerError() {
				payResult(1, "服务器出错");
			}
			
			@Override
			protected void onPaymentSuccess(PaymentEvent event) {
				payResult(0, "支付成功");
			}

			@Override
			protected void onPaymentFailed() {
	            payResult(1, "支付失败");
			}

			@Override
			protected void onUserCancel() {
		        payResult(1, "用户取消");
			}
		});
	}
	
	/**
	 * Posting to the main thread means results reach IAPWrapper asynchronously, even when
	 * payResult is called from the main thread.
	 */
	private void payResult(final int code, final String msg) {
		LogD("payResult: " + code + " msg : " + msg);		
		PluginWrapper.postOnMainThread(new Runnable(){
			@Override
			public void run() {
				IAPWrapper.onPayResult(mIAPOnline, code, msg);
			}
		});
	}

}
