/*
 * Reports the final state of a payment order to update_order and maps the reply to abstract
 * success or failure callbacks. Parameters are the order id, the status, any extra entries, and
 * fixed account and device fields. The progress dialog is turned off.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.entity.User;
import com.garnetix.utils.GarnetixString;

import java.util.Map;

import org.json.JSONObject;

public abstract class UpdateOrderRequest extends GarnetixRequest {
	
	/**
	 * These are values callers can pass as status; it is sent as decimal text, so SUCCESS goes out
	 * as "3".
	 */
	public static final int FAILED  = 1;
	public static final int CANCEL  = 2;
	public static final int SUCCESS = 3;

	public UpdateOrderRequest(String garnetixOrderId, int status) {
		// Delegates with a null extraInfo, which the loop below skips.
		this(garnetixOrderId, status, null);
	}

	public UpdateOrderRequest(String garnetixOrderId, int status, Map<String, String> extraInfo) {
		setRequestAddress(AccountController.getBaseUrl() +"/api/pay/update_order");
		
		logUtil.process("UpdateOrderRequest-----"+getRequestAddress());

		addParam("garnetix_order_id", garnetixOrderId);
		addParam("status", status + "");

		if (extraInfo != null) {
			// Extra entries go in before the fixed fields added further down.
			for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
				addParam(entry.getKey(), entry.getValue());
			}
		}

		showProgressDialog = false;
		
		 logUtil.process("UpdateOrderRequest---active user--"+ GarnetixController.getInstance()+"---"+GarnetixController.getInstance().getAccountController()+"---"+GarnetixController.getInstance().getAccountController().currentUser);

		final User user = GarnetixController.getInstance().getAccountController().currentUser;
		addParam("sdk_version", GarnetixController.sdkVersion);
		// A missing current user is sent as "-1" here, whereas makeDataString uses "" for the same
		// case.
		addParam("user_id", user == null ? "-1" : user.getUserId());
		addParam("app_id", GarnetixController.getInstance().getAppId());
		addParam("channel_id", GarnetixController.getInstance().getChannelId());
		addParam("udid", GarnetixController.getInstance().getSystemInfo().udid);
		
		 logUtil.process("UpdateOrderRequest----sdk_version some-"+ (user == null ? "-1" : user.getUserId()) + "--------");

		loadingString = GarnetixString.network_loading_pay;

		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				int resultCode=result.getCode() ;

				// Only code 0 counts as success, and its data object is passed straight to the
				// callback.
				if (resultCode ==0) {
					logUtil.process("UpdateOrderRequest--class---update order  sucess");
					onUpdateOrderSuccess(result.getData());
				} else {
					logUtil.process("UpdateOrderRequest--class---update order  error" + result.getCode() );
					onUpdateOrderFailed(resultCode, AccountController.getErrorMessage(resultCode));
				}

			}
		});

	}

	protected abstract void onUpdateOrderSuccess(JSONObject responseData);

	protected abstract void onUpdateOrderFailed(int statusCode, String errorMsg);

}
