/*
 * Handles the install-referrer broadcast. It URL-decodes the "referrer" extra and sends it to the
 * server through the controller's API client. If that send throws, it stores the referrer in
 * private preferences instead. It then forwards the same intent to any configured tracker whose
 * name matches, so forwarding runs whether or not the send succeeded.
 */
package com.garnetix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.track.TrackerConfig;
import com.garnetix.network.InstallReferrerPingback;
import com.garnetix.utils.Logger;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此接收器将收到Install Referer信息。
 */
public class GarnetixReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logInfoTagged("GarnetixReferrerReceiver", "Receive Intent : " + intent.getAction());
		// Any other broadcast action ends handling here, before the extras are read.
		if(!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) return;

		String referrer = intent.getStringExtra("referrer");
		if(referrer == null){
			Logger.logDebug("-------checkTrackReferrer-------------");
			return;
		}

		// Decoding turns an encoded value such as "utm_source%3Dx" into "utm_source=x" before it
		// is logged, sent or saved.
		referrer = URLDecoder.decode(referrer);

		// From here on the application context is used, when one exists, for the preference
		// fallback and for forwarding.
		if(context.getApplicationContext() != null)context = context.getApplicationContext();

		if(referrer == null || referrer.length() == 0){
			Logger.logInfoTagged("GarnetixReferrerReceiver", "Have No Referrer.");
		}else{
			Logger.logInfoTagged("GarnetixReferrerReceiver", "Referrer:" + referrer);
		}

		try{
			Map<String, String> params = new HashMap<String, String>();
			params.put("referrer", referrer);
			InstallReferrerPingback pingback = new InstallReferrerPingback(params);
			// Any exception from building the pingback or from connect lands in the catch below.
			GarnetixController.getInstance().getApiClient().connect(pingback.request);
		}catch(Exception e){
			Logger.logWarnTagged("GarnetixReferrerReceiver", "Send Referrer throw Exceptions.Try save it.");
			Logger.logException(e);
			// The fallback writes the decoded referrer under key "Referrer" in the
			// "GarnetixReferrer" file, and commit writes it synchronously before the method
			// continues.
			SharedPreferences svpref =	context.getSharedPreferences("GarnetixReferrer", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = svpref.edit();
			editor.putString("Referrer", referrer);
			editor.commit();
		}

		//调用forwardToTrackers将该Referer信息转发给追踪器
		forwardToTrackers(context,intent);

		Logger.logDebug("-------checkTrackReferrer-------------");
	}
	/**
	 * Rebuilds the run configuration from XML on each call and returns quietly when it lists no
	 * trackers.
	 */
	private void forwardToTrackers(Context context, Intent intent){
		// 初始化游戏配置信息
		GarnetixRunConfig runConfig      = GarnetixRunConfig.initFromXML(context);
		final List<TrackerConfig> trackerList = runConfig.getTrackerList();
		if(trackerList == null){return;}

		for (TrackerConfig tracker : trackerList) {
			String trackName = tracker.name;
			Logger.logDebug("-------checkTrackReferrer-------name-----"+trackName);
			// Only this exact tracker name leads to forwarding; other entries are just logged.
			if("Adjust".equals(trackName)){
				try{
					// The receiver class is loaded by name and created with its no-argument
					// constructor, so there is no compile-time dependency on it. A missing class
					// or a failing call is caught and logged, and the loop moves on to the next
					// tracker.
					Class<?>  c = Class.forName("com.adjust.sdk.ReferrerReceiver");

					Object  referrerReceiver = c.newInstance();
					Method onReceive = c.getDeclaredMethod("onReceive", Context.class, Intent.class);
					onReceive.invoke(referrerReceiver,context,intent);
				}catch(Exception e){
					Logger.logError("Error when calling adjust's ReferrerReceiver");
					Logger.logException(e);
				}
				Logger.logDebug("-------checkTrackReferrer-------receiverInvoke-----");
			}
		}

	}
}
