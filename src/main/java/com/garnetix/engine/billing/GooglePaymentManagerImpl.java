/*
 * Connects to the Play in-app billing service, queries product prices, runs purchases and reports
 * the outcome through the notify methods inherited from AbstractPaymentManager. The constructor
 * calls init, which binds the billing service and subscribes to activity-result and release
 * events; the connection callback sets billingService and available, and doPay refuses to start
 * until available is true. A payment first creates a server order, then opens the buy intent on
 * the main thread with the order id as developer payload. The activity result comes back to
 * notifyActivityResult, which sends the receipt to the server through verifyPurchase; the purchase
 * is consumed once the server accepts or rejects it. Unconsumed purchases are re-verified on a
 * background thread after binding and before each payment.
 */
package com.garnetix.engine.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.garnetix.config.LogUtil;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.manager.AbstractPaymentManager;
import com.garnetix.event.Handle;
import com.garnetix.event.PlatformReleaseEvent;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.PaymentManager;
import com.garnetix.manager.TrackManager.Params;
import com.garnetix.network.CreateOrderRequest;
import com.garnetix.network.UpdateOrderRequest;
import com.garnetix.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePaymentManagerImpl extends AbstractPaymentManager {

	/**
	 * Request code passed to startIntentSenderForResult; notifyActivityResult ignores results that
	 * carry any other code.
	 */
	private static final int PURCHASE_RESULT_CODE = 777;

	protected static final String GOOGLE_PLATFORM_NAME = "google";

	/**
	 * RESPONSE_CODE values the code tells apart: 0 continues the flow, and 1 is treated as a
	 * cancel in notifyActivityResult. Any other value counts as a failure.
	 */
	private static final int BILLING_RESPONSE_RESULT_OK = 0;

	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	/**
	 * Bundle keys of a getPurchases reply. __checkUnconsumePurchases reads the lists only when all
	 * three keys are present, and pairs the lists by index.
	 */
	private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	/**
	 * Extras keys of the purchase result intent, read in notifyActivityResult.
	 */
	private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	private static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Billing API version passed to getBuyIntent, getPurchases and consumePurchase;
	 * getPriceByProductId passes the same value as the literal 3.
	 */
	private static final int API_VERSION = 3;

	/**
	 * When a verification attempt's number exceeds this, its update request is sent with GET
	 * instead of the default method.
	 */
	private static final int UPDATEORDER_RETRY_COUNT = 5;

	/**
	 * Used to bind and unbind the service and to get the package name; the release handler sets it
	 * to null.
	 */
	private Context applicationContext;

	private ServiceConnection serviceConnection;

	/**
	 * Set in onServiceConnected and set to null on disconnect or release; getPriceByProductId and
	 * __checkUnconsumePurchases check it for null before use.
	 */
	private IInAppBillingService billingService;

	/**
	 * Set to true only in onServiceConnected and to false on release; doPay fails at once while it
	 * is false.
	 */
	private boolean available;

	/**
	 * Set after the buy intent is launched and cleared by any activity result or by release; while
	 * it is set, requestGooglePay rejects a new purchase through notifyPayFailed.
	 */
	private boolean purchaseInProgress;
	
	private LogUtil logUtil;


	/**
	 * Binding starts here but finishes asynchronously, so the instance cannot pay until
	 * onServiceConnected has run.
	 */
	public GooglePaymentManagerImpl() {
		this.init();
	}



	/**
	 * Returns a JSON array string of the sku details the service reports, with type and
	 * price_amount_micros removed from each entry. It returns null if the service is unbound,
	 * DETAILS_LIST is missing or empty, any entry is not valid JSON, or the remote call throws.
	 */
	@Override
	public String getPriceByProductId(ArrayList<String> mProductIdList) {

		ArrayList<String> skuList = new ArrayList<String> ();
		for (int i = 0; i < mProductIdList.size(); i++) {
			skuList.add(mProductIdList.get(i));
		} 

		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

		JSONArray productjsonarray = new JSONArray(); 
		try {
			Bundle skuDetails ;
			if (billingService!= null) {
				skuDetails = billingService.getSkuDetails(3,GarnetixController.getInstance().getContext().getPackageName(), "inapp", querySkus);

			}else {
				Log.e("", "billingService == null");
				return null;
			}

			// A missing or empty detail list yields null, not an empty JSON array.
			ArrayList<String> responseList  = skuDetails.getStringArrayList("DETAILS_LIST");
			if(responseList == null ||  responseList.size() == 0) {
				return null;
			}

			for (int j = 0; j < responseList.size(); j++) { 
				String thisResponse = responseList.get(j); 
				JSONObject productjson;
				try {
					productjson = new JSONObject(thisResponse);

					// 去掉不用的信息
					productjson.remove("type");
					productjson.remove("price_amount_micros");
					productjsonarray.put(productjson);

				} catch (JSONException e) {
					String error = e.getMessage();
					Log.e("parser google pay ", error);
					return null;
				}
			}

			Log.e("", "价格 + ："+responseList);
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}


		return productjsonarray.toString();
	}


	/**
	 * With billing available, it starts a background check for leftover purchases, then asks the
	 * server to create an order. On success the Play purchase is opened with that order id. On
	 * failure, code -16 reports an unavailable user token and any other code reports a plain
	 * failure. Without billing it shows a toast and fails at once.
	 */
	@Override
	protected void doPay(final PaymentManager.PaymentRequest request) {
		logUtil.process("doPay available"+ available );
		Log.e("", "doPay ==== >>>");
		if (available) {
		
			checkUnconsumePurchases();
			CreateOrderRequest createRequest = new CreateOrderRequest(
					GOOGLE_PLATFORM_NAME, request) {
				@Override
				protected void onCreateOrderSuccess(final String orderId,
						JSONObject data) {
					// Posting to the main looper runs requestGooglePay on the UI thread, whatever
					// thread delivers this callback.
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							Log.e("", "onCreateOrderSuccess ==== >>>");
							logUtil.process("doPay onCreateOrderSuccess");
							GooglePaymentManagerImpl.this.requestGooglePay(request,
									orderId);
						}
					});


					// CREATE_ORDER is tracked whether or not the purchase screen later opens.
					GarnetixController
					.getInstance()
					.getTrackManager()
					.trackEvent(
							new Params("CREATE_ORDER"	)
							.put("orderId", orderId)
							.put("amount", request.getAmount()+"")
							.put("productId",request.getProductId())
							.put("currency", request.getCurrency())
							.put("gameCoinAmount",
									request.getGameCoinAmount() +
									"")
									.put("paymentType", GOOGLE_PLATFORM_NAME));
				}

				@Override
				protected void onCreateOrderFailed(int code, String msg) {
					switch (code) {
					// user token is no longer available
					case -16:
						GooglePaymentManagerImpl.this.notifyUserTokenUnavailable();
						break;

					default:
						GooglePaymentManagerImpl.this.notifyPayFailed();
					}
				}
			};
			createRequest.connect();
		} else {
			GarnetixController.getInstance().showToastMessage("Device not support Google play.");
			logUtil.process("Device not support Google play.");
			this.notifyPayFailed();
		}
	}

	/**
	 * Creates the log sink, binds the billing service with an intent aimed at the Play Store
	 * package, and registers the event handlers. An exception while binding is logged and leaves
	 * available false, so later payments fail in doPay.
	 */
	public void init() {
		
		logUtil  = new LogUtil();
		this.applicationContext = GarnetixController.getInstance().getContext()
				.getApplicationContext();

		try {
			this.serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					GooglePaymentManagerImpl.this.billingService = null;
					logUtil.process("serviceConnection---onServiceDisconnected");
				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					logUtil.process("serviceConnection---onServiceConnected");
					// Every successful connection runs the leftover-purchase check, so purchases
					// left unconsumed by an earlier session are verified as soon as billing is
					// usable.
					GooglePaymentManagerImpl.this.billingService = IInAppBillingService.Stub
							.asInterface(service);
					GooglePaymentManagerImpl.this.available = true;
					GooglePaymentManagerImpl.this.checkUnconsumePurchases();
				}
			};
			Intent intent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			// Setting the package makes the bind intent explicit.
			intent.setPackage("com.android.vending");
			this.applicationContext.bindService(intent, serviceConnection,
					Context.BIND_AUTO_CREATE);

		} catch (Exception e) {
			Logger.logError("Init GooglePlay throws Exception : ");
			Logger.logException(e);
			logUtil.process("Init GooglePlay throws Exception :");
		}

		GarnetixController.getInstance().getEventBus()
				.register(new EventHandler() {
					@Handle(ActivityResultEvent.class)
					private void onActivityResult(ActivityResultEvent event) {
						GooglePaymentManagerImpl.this.notifyActivityResult(
								event.getRequestCode(), event.getResultCode(),
								event.getData());
					}

					@Handle(PlatformReleaseEvent.class)
					private void onPlatformRelease(PlatformReleaseEvent event) {
						GooglePaymentManagerImpl.this.applicationContext
								.unbindService(GooglePaymentManagerImpl.this.serviceConnection);
						GooglePaymentManagerImpl.this.billingService = null;
						GooglePaymentManagerImpl.this.serviceConnection = null;
						GooglePaymentManagerImpl.this.available = false;
						GooglePaymentManagerImpl.this.purchaseInProgress = false;
						GooglePaymentManagerImpl.this.applicationContext = null;
						logUtil.process("onPlatformRelease    :");
					}
				});
	}

	/**
	 * Sends the raw purchase JSON and its signature to the server as an update of the order named
	 * by developerPayload, which holds the order id given to getBuyIntent. On success it consumes
	 * the purchase and tracks VERIFIED_ORDER when data is present. On errorCode above 0 or equal
	 * to -10 it tries again silently after 5000 ms. Any other error consumes the purchase without
	 * retrying. Unparsable purchaseData is logged and dropped.
	 */
	private void verifyPurchase(String purchaseData, String signature,
			boolean silently, int retries) {
		final String orderId;
		final String purchaseToken;
		JSONObject purchaseInfo;
		try {
			purchaseInfo = new JSONObject(purchaseData);
			logUtil.process("verifyPurchase  purchaseJson---------------------"+purchaseInfo.toString());
		} catch (JSONException e) {
			Logger.logWarnTagged("GooglePayManager",
					"verifyPurchase : failed to parse purchaseData json");
			Logger.logException(e);
			logUtil.process("GooglePayManager verifyPurchase : failed to parse purchaseData json");
			return;
		}
		logUtil.process("GooglePayManager  verifyPurchase : purchaseJson="
				+ purchaseInfo + " \r\nsignature=" + signature);
		Logger.logInfoTagged("GooglePayManager",
				"verifyPurchase : purchaseJson=" + purchaseInfo
						+ " \r\nsignature=" + signature);

		// optString does not throw when a key is missing, so the request is still built.
		orderId = purchaseInfo.optString("developerPayload");
		purchaseToken = purchaseInfo.optString("purchaseToken");

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("platform_reciept", purchaseData);
		paramMap.put("platform_signature", signature);
		// The first call passes 0, so nextRetries is 1; each scheduled retry passes nextRetries
		// on, so the count grows by one per attempt.
		final int nextRetries = retries + 1;
		
		logUtil.process("verifyPurchase---- UpdateOrderRequest---start");
		UpdateOrderRequest request = new UpdateOrderRequest(orderId,
				API_VERSION, paramMap) {

			@Override
			protected void onUpdateOrderSuccess(JSONObject data) {
				logUtil.process("verifyPurchase--UpdateOrderRequest-- onUpdateOrder----------Success----------------------- orderId : "+orderId);
 
				Logger.logInfoTagged("onUpdateOrderSuccess", "orderId : "
						+ orderId);
				Logger.logInfoTagged("onUpdateOrderSuccess",
						"Consume this purchase." + data);
				consumePurchase(purchaseToken);
				if (data != null) {
					GarnetixController
							.getInstance()
							.getTrackManager()
							.trackEvent(
									new Params("VERIFIED_ORDER")
											.put("orderId", orderId)
											.put("data", data.toString()));
				}
			}

			@Override
			protected void onUpdateOrderFailed(int errorCode, String error) {
				logUtil.process("verifyPurchase--onUpdateOrderFailed--- orderId : "+orderId+"-----------errorcode  errormessage  --"+errorCode+"---"+error);
				Logger.logInfoTagged("onUpdateOrderFailed", "orderId : "
						+ orderId);
				// The retry count only switches the HTTP method past UPDATEORDER_RETRY_COUNT; it
				// does not stop these retries.
				if (errorCode > 0 || errorCode == -10) {
					Logger.logInfoTagged(
							"GooglePayManager",
							"Server or network error , Try to update it one minute later.");
					logUtil.process("GooglePayManager--Server or network error , Try to update it one minute later.");
					GarnetixController.getInstance().runOnMainThreadDelayed(
							new Runnable() {
								@Override
								public void run() {
									logUtil.process("onUpdateOrderFailed--verifyPurchase");
									verifyPurchase(purchaseData, signature,
											true, nextRetries);
								}
							}, 5000);
				} else {
					logUtil.process("GooglePayManager--Sign error , Consume this purchase.");
					Logger.logInfoTagged("GooglePayManager",
							"Sign error , Consume this purchase.");
					consumePurchase(purchaseToken);
				}
			}

		};
		// Example: a call with retries 5 has nextRetries 6, which is greater than 5, so it uses
		// GET; calls with retries 0 to 4 keep the default method.
		if (nextRetries > UPDATEORDER_RETRY_COUNT) {
			request.setRequestMethod("GET");
		}
		// Background checks and retries pass silently=true and show no progress dialog;
		// verification started from a fresh purchase result shows one.
		request.enableProgressDialog(!silently);
		request.connect();
	}

	/**
	 * Marks the purchase as used up in the billing service so the item can be bought again. A
	 * RemoteException is logged and swallowed, so the purchase stays owned and the next leftover
	 * check finds it again.
	 */
	private void consumePurchase(String purchaseToken) {
		try {
			this.billingService
					.consumePurchase(API_VERSION,
							this.applicationContext.getPackageName(),
							purchaseToken);
		} catch (RemoteException e) {
			Logger.logWarnTagged("GooglePayManager",
					"consume this purchase throw exception , purchaseToken = "
							+ purchaseToken);
			logUtil.process("GooglePayManager"+"consume this purchase throw exception , purchaseToken = "
					+ purchaseToken);
			Logger.logException(e);
		}
	}

	/**
	 * Runs on the worker thread from checkUnconsumePurchases. It reads owned in-app purchases and
	 * sends each through verifyPurchase silently with retries 0, pairing data and signature by
	 * index. Nothing is done when the service or context is missing, the response code is absent
	 * or non-zero, or any of the three lists is missing. Any exception is logged and ends the
	 * pass.
	 */
	private void __checkUnconsumePurchases() {
		Bundle ownedItems;
		logUtil.process("GooglePlayManager__checkUnconsumePurchases--------------------------");
		Logger.logInfoTagged("GooglePlayManager", "__checkUnconsumePurchases");
		try {
			
			logUtil.process("GooglePlayManager__checkUnconsumePurchases  "+((this.billingService != null && this.applicationContext != null) == true));
			if(this.billingService != null && this.applicationContext != null){
				ownedItems = this.billingService.getPurchases(API_VERSION,
						this.applicationContext.getPackageName(),
						ITEM_TYPE_INAPP, null);
				logUtil.process("GooglePlayManagercheckUnconsumePurchases ownedItems = "+ownedItems.toString());
				logUtil.process("GooglePlayManagercheckUnconsumePurchases ownedItems.get(RESPONSE_CODE) = "+ownedItems.get(RESPONSE_CODE));
				Logger.logInfoTagged("GooglePlayManager", "checkUnconsumePurchases ownedItems = "
						+ ownedItems.toString());
				Logger.logInfoTagged("GooglePlayManager",
						"checkUnconsumePurchases ownedItems.get(RESPONSE_CODE) = "
								+ ownedItems.get(RESPONSE_CODE));
				if(ownedItems!=null && ownedItems.get(RESPONSE_CODE) != null){
					// Reading through Number accepts either an Integer or a Long code.
					int response = ((Number) ownedItems.get(RESPONSE_CODE)).intValue();
					Logger.logInfoTagged("GooglePlayManager",
							"checkUnconsumePurchases response = " + response);
					logUtil.process("GooglePlayManagercheckUnconsumePurchases response = " + response);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						logUtil.process("GooglePlayManagercheckUnconsumePurchases RESPONSE_INAPP_ITEM_LIST = "+ ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST));
						logUtil.process("GooglePlayManagercheckUnconsumePurchases RESPONSE_INAPP_PURCHASE_DATA_LIST = "+ ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST));
						logUtil.process("GooglePlayManagercheckUnconsumePurchases RESPONSE_INAPP_SIGNATURE_LIST = "+ ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST));
						Logger.logInfoTagged("GooglePlayManager", 
								"checkUnconsumePurchases RESPONSE_INAPP_ITEM_LIST = "
										+ ownedItems
												.containsKey(RESPONSE_INAPP_ITEM_LIST));
						Logger.logInfoTagged("GooglePlayManager",
								"checkUnconsumePurchases RESPONSE_INAPP_PURCHASE_DATA_LIST = "
										+ ownedItems
												.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST));
						Logger.logInfoTagged("GooglePlayManager",
								"checkUnconsumePurchases RESPONSE_INAPP_SIGNATURE_LIST = "
										+ ownedItems
												.containsKey(RESPONSE_INAPP_SIGNATURE_LIST));
						if (ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
								&& ownedItems
										.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
								&& ownedItems
										.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
							ArrayList<String> purchaseDataList = ownedItems
									.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
							ArrayList<String> signatureList = ownedItems
									.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
							logUtil.process("GooglePlayManagerpurchaseDataList size = " + purchaseDataList.size() );
							logUtil.process("GooglePlayManagersignatureList size = " + signatureList.size() );
							Logger.logInfoTagged("GooglePlayManager",
									"purchaseDataList size = "
											+ purchaseDataList.size());
							
							Logger.logInfoTagged("GooglePlayManager",
									"signatureList size = "
											+ signatureList.size());
							for (int i = 0; i < purchaseDataList.size(); i++) {
								Logger.logInfoTagged(
										"GooglePlayManager",
										"checkUnconsumePurchases consume : "
												+ purchaseDataList.get(i));
								
								logUtil.process("GooglePlayManagercheckUnconsumePurchases consume : "
										+ purchaseDataList.get(i));
								
								// Entry i of the signature list belongs to entry i of the purchase
								// data list.
								verifyPurchase(purchaseDataList.get(i),
										signatureList.get(i), true, 0);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logUtil.process("GooglePlayManagercheckUnconsumePurchases throws RemoteException : "+e.getMessage());
			Logger.logWarnTagged("GooglePayManager",
					"checkUnconsumePurchases throws RemoteException : ");
			Logger.logException(e);
		}
	}

	/**
	 * Runs the check on a new thread so the synchronous getPurchases binder call stays off the
	 * caller's thread.
	 */
	private void checkUnconsumePurchases() {
		Logger.logInfoTagged("GooglePlayManager", "checkUnconsumePurchases");
		logUtil.process("GooglePlayManager checkUnconsumePurchases");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				__checkUnconsumePurchases();
			}
		});
		thread.start();
	}

	/**
	 * Asks the billing service for a buy intent, with the order id as developer payload, and
	 * launches it from the current activity. The result returns through ActivityResultEvent. It
	 * fails through notifyPayFailed if a purchase is already in progress, the code is neither
	 * Integer nor Long, the code is non-zero, or any exception is thrown.
	 */
	public void requestGooglePay(PaymentManager.PaymentRequest request,String orderId) {
		Logger.logDebugTagged("google pay ", "requestGooglePay-----");
		logUtil.process("requestGooglePay --------------------------purchaseInProgress----"+purchaseInProgress);
		if (purchaseInProgress) {
			Logger.logInfo("Another Payment is in progress. Create payment failed.");
			logUtil.process("requestGooglePay Another Payment is in progress. Create payment failed.");
			notifyPayFailed();
			return;
		}
		logUtil.process("requestGooglePay "+orderId);
		Logger.logInfoTagged("GooglePayManager", 
				"requestGooglePay : " + orderId);
		try {
			Bundle buyIntentBundle = this.billingService.getBuyIntent(
					API_VERSION, this.applicationContext.getPackageName(),
					request.getProductId(), ITEM_TYPE_INAPP, orderId);

			Object result = buyIntentBundle.get(RESPONSE_CODE);
			logUtil.process("requestGooglePay  !(result instanceof Integer) && !(result instanceof Long) "+((!(result instanceof Integer) && !(result instanceof Long)) == true));
			if (!(result instanceof Integer) && !(result instanceof Long)) {
				logUtil.process("requestGooglePay requestGooglePay return unknown code.");
				logUtil.process("requestGooglePay class : "
						+ result.getClass().getName());
				Logger.logWarnTagged("GooglePayManager",
						"requestGooglePay return unknown code.");
				Logger.logWarnTagged("GooglePayManager",
						"class : " + result.getClass().getName());
				notifyPayFailed();
			} else {
				// This branch is reached only for an Integer or a Long, so one of the two
				// assignments below always replaces -999.
				long resultCode = -999;
				
				if (result instanceof Integer) {
					resultCode =  (Integer)result;
				}
				
				if (result instanceof Long) {
					resultCode =  (Long)result;
				}
					
				if ((resultCode) != BILLING_RESPONSE_RESULT_OK) {
					
					logUtil.process("requestGooglePay  requestGooglePay returns error code : "
							+ resultCode );
					
					Logger.logWarnTagged("GooglePayManager",
							"requestGooglePay returns error code : "
									+ (resultCode));
					notifyPayFailed();
				} else {
					logUtil.process("requestGooglePay resultCode "+resultCode);
					PendingIntent pendingIntent = buyIntentBundle
							.getParcelable("BUY_INTENT");
					getActivityContext().startIntentSenderForResult(
							pendingIntent.getIntentSender(),
							PURCHASE_RESULT_CODE, new Intent(), 0, 0, 0);
					// Set only after the launch returns without throwing, so a failed launch does
					// not block later purchases.
					purchaseInProgress = true;
					logUtil.process("requestGooglePay purchaseInProgress "+purchaseInProgress);
				}
			}
		} catch (RemoteException e) {
			logUtil.process("requestGooglePay  requestGooglePay throws RemoteException : "+e.getMessage());
			Logger.logWarnTagged("GooglePayManager",
					"requestGooglePay throws RemoteException : ");
			Logger.logException(e);
			notifyPayFailed();
		} catch (Exception e) {
			logUtil.process("requestGooglePay  requestGooglePay throws RemoteException : "+e.getMessage());
			Logger.logWarnTagged("GooglePayManager",
					"requestGooglePay throws Exception : ");
			Logger.logException(e);
			notifyPayFailed();
		}
	}

	/**
	 * On RESULT_OK with RESPONSE_CODE 0, it starts verification with a progress dialog and reports
	 * success right after, not in the server callback. Code 1, RESULT_CANCELED and other activity
	 * result codes are reported as a cancel. A null intent, unparsable JSON, a non-Integer code or
	 * other billing codes are reported as failures.
	 */
	public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode 是我们在request里传入的 参数 data 是 google在Activity做了其他操作 带回来的数据
		// resultCode 是 google在Activity做了其他操作 返回给我们的数据，如果是 -1 则证明成功
		logUtil.process("  notifyActivityResult()---------------- ");
		// Cleared before the request code check, so a result for any request code ends a pending
		// purchase.
		purchaseInProgress = false;
		logUtil.process("notifyActivityResult "+requestCode);
		if (requestCode == PURCHASE_RESULT_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					logUtil.process("notifyActivityResult  returns null Intent.");
					Logger.logWarnTagged("GooglePayManager",
							"onActivityResult returns null Intent.");
					notifyPayFailed();
				} else {
					Object result = data.getExtras().get(RESPONSE_CODE);
					
					JSONObject purchaseInfoJson ;
					String	signature ;
					try {
						logUtil.process("notifyActivityResult purchaseInfoJson before"+data.getExtras().get(INAPP_PURCHASE_DATA));
						// Parsed only to read developerPayload and productId; verifyPurchase
						// receives the original string.
						purchaseInfoJson = new JSONObject((String)data.getExtras().get(INAPP_PURCHASE_DATA));
						
						signature = (String)data.getExtras().get(INAPP_DATA_SIGNATURE);
						logUtil.process("notifyActivityResult notifyActivityResult : purchaseInfoJson="
								+ purchaseInfoJson.toString());
						logUtil.process("notifyActivityResult signature="
								+ signature);
						Logger.logInfo("notifyActivityResult : purchaseInfoJson="
								+ purchaseInfoJson.toString());
						Logger.logInfo("notifyActivityResult : signature="
								+ signature);
						
					} catch (JSONException e) {
						logUtil.process("notifyActivityResult parse json failed");
						Logger.logWarnTagged("GooglePayManager",
								"notifyActivityResult parse json failed.");
						Logger.logException(e);
						notifyPayFailed();
						return;
					}
					
					
					if (result instanceof Integer) {
						if (((Integer) result) == BILLING_RESPONSE_RESULT_OK) {
							logUtil.process("notifyActivityResult BILLING_RESPONSE_RESULT_OK");
							verifyPurchase(
									(String)data.getExtras().get(INAPP_PURCHASE_DATA), signature,
									false, 0);
							String orderId = purchaseInfoJson
									.optString("developerPayload");
							String productId = purchaseInfoJson
									.optString("productId");
							notifyPaySuccess(orderId, productId);
							GarnetixController
									.getInstance()
									.getTrackManager()
									.trackEvent(
											new Params("FINISH_ORDER")
													.put("orderId", orderId)
													.put("productId", productId));
						} else if (((Integer) result) == BILLING_RESPONSE_RESULT_USER_CANCELED) {
							logUtil.process("notifyActivityResult BILLING_RESPONSE_RESULT_USER_CANCELED");
							canclePay();
						} else {
							Logger.logWarnTagged("GooglePayManager",
									"GoogleService returns " + ((Integer) result));
							logUtil.process("notifyActivityResult GoogleService returns "
									+ ((Integer) result));
							notifyPayFailed();
						}
					} else {
						logUtil.process("notifyActivityResult returns unknown result.");
						Logger.logWarnTagged("GooglePayManager",
								"onActivityResult returns unknown result.");
						notifyPayFailed();
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				logUtil.process("notifyActivityResult RESULT_CANCELED");
				canclePay();
			} else {
				logUtil.process("notifyActivityResult onActivityResult response Code : "
						+ resultCode);
				Logger.logWarnTagged("GooglePayManager",
						"onActivityResult response Code : " + (resultCode));
				canclePay();
			}
		}
	}



	/**
	 * Notifies the cancel and tracks a CANCLE_ORDER event without order details.
	 */
	public void canclePay(){
		notifyCancelPay();
		GarnetixController
        .getInstance()
        .getTrackManager()
        .trackEvent(
                new Params("CANCLE_ORDER"));
	}

}
