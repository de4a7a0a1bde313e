/*
 * Builds and sends the app-open pingback. The constructor assembles the payload through
 * makeDataString with full system info. It then parses the holder's value as JSON to add the
 * advertising id and recompute the sign, and stores the result as the single parameter "a" on a
 * new HttpRequest. send runs that request on the shared API client with async switched off. The
 * reply may open the maintenance screen.
 */
package com.garnetix.network;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.engine.log.TextHolder;
import com.garnetix.ui.SystemMaintenanceActivity;
import com.garnetix.utils.EncryptUtil;
import com.garnetix.utils.Logger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PingbackOpenRequest extends CommonParamRequest{
	
	private Context context;
	private String gpsAdid;
	public HttpRequest request ;

	public PingbackOpenRequest(Context context, Map<String, String> param, final int maintain) {
		
		//封装Request
		this.context = context;
		final String pingbackOpenUrl = AccountController.getBaseUrl() + "/api/pingback/open";
		
		// With 1 the flag is added to the payload as "1"; a null map is replaced first so put has
		// somewhere to go.
		if (maintain==1){
			if(param ==null){
				param = new HashMap<String,String>();
			}
			param.put("maintain", maintain+"");	
		}
		
		final String dataParamString = makeDataString(pingbackOpenUrl, param,  true);
		
		final TextHolder textHolder = new TextHolder(pingbackOpenUrl, dataParamString) ;
		
		request = new HttpRequest();
		request.setRequestAddress(pingbackOpenUrl);
	
		//向服务器发送gps adid
		String open = request.getRequestAddress();
		// The address was built above ending in /api/pingback/open, so this branch runs on every
		// construction.
		if(open.contains("pingback/open")){
			loadAdvertisingId(this.context);
			try {
				JSONObject rootObject = new JSONObject(textHolder.value);
				String data  = (String) rootObject.get("data");
				
				JSONObject dataJsonObject = new JSONObject(data);
				// In org.json, putting a null value removes the key, so no gps_adid field is sent
				// when the id could not be read.
				dataJsonObject.put("gps_adid", gpsAdid);
				
				String encodedData = URLEncoder.encode(dataJsonObject.toString());
				rootObject.put("data", encodedData);
				// The sign is recomputed because data changed; it covers the URL-encoded text plus
				// the app key.
				rootObject.put("sign", EncryptUtil.encryptString(encodedData + GarnetixController.getInstance().getAppKey()));
				
				// Assigned last, so on a JSONException the holder keeps the value it was created
				// with, and that value is sent instead.
				textHolder.value =  AccountController.encryptToBase64(rootObject);
				
			} catch (JSONException e) {
				Logger.logException(e);
			}
		}
		
		request.addParam("a", textHolder.value);
		request.setResponse(new Response() {
			
			@Override
			public void onResponse(Result result) {
				
				//如果维护模式显示，获取提示文字
				if(maintain==0){
					JSONObject jsonObject = result.getData();
					if(jsonObject != null){
						JSONObject maintainObject;
						try {
							maintainObject = jsonObject.getJSONObject("maintain");
							if(maintainObject!= null){
								int vacation = maintainObject.getInt("vacation");	
								String text= maintainObject.getString("text");
								
								if(vacation==1){
									Intent intent = new Intent(context,SystemMaintenanceActivity.class);
									intent.putExtra(SystemMaintenanceActivity.maintenanceContentKey, text);
									context.startActivity(intent);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	public final void send() {
		
		final NetworkClient httpClient = GarnetixController.getInstance().getApiClient();
		
		// The client is shared, so async is switched back on afterwards. It is set to true rather
		// than to its earlier value, and it is not restored if connect throws.
		httpClient.setAsync(false);
			httpClient.connect(request);
		httpClient.setAsync(true);

	}

	/**
	 * Any caught failure leaves adInfo null and gpsAdid unchanged; the id is logged either way.
	 */
	private void loadAdvertisingId(Context context) {
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IOException e) {

			// GooglePlayServices apk 不可用时的处理
		} catch (GooglePlayServicesNotAvailableException e) {

		} catch (IllegalStateException e) {
			Logger.logException(e);
		} catch (GooglePlayServicesRepairableException e) {
			Logger.logException(e);
		}

		if (adInfo != null) {
			gpsAdid = adInfo.getId();
		}
		Logger.logError("-------------------" + gpsAdid);
	}
}
