/*
 * Loads the configured third-party platforms by reflection during init and lets callers look them
 * up by name. Each config name is appended to this package to find a class, which is built through
 * its constructor that takes the config's parameter map. One platform failing to load aborts init
 * with a RuntimeException. Lookups match each platform's own getName in load order, and the first
 * match wins.
 */
package com.garnetix.engine.thirdplatform;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.manager.Manager;
import com.garnetix.utils.Logger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThirdPlatformManager implements Manager {

	private List<ThirdPlatform> platformList = new ArrayList<ThirdPlatform>();

	@Override
	public void init(GarnetixRunConfig config) {
		for (ThirdPlatformConfig platformConfig : config.getThirdPlatformList()) {
			Logger.logErrorTagged("third platform ", platformConfig.getName());
			initThirdPlatform(platformConfig);
		}
	}

	@Override
	public void release() {

	}

	/**
	 * Example: config "Facebook" loads com.garnetix.engine.thirdplatform.Facebook through its Map
	 * constructor; a missing class or constructor, or a throw inside the constructor, becomes a
	 * RuntimeException naming the config.
	 */
	public void initThirdPlatform(ThirdPlatformConfig config) {
		try {

			Class<?> clazz = Class
					.forName("com.garnetix.engine.thirdplatform."
							+ config.getName());
			Constructor<?> c = clazz.getDeclaredConstructor(Map.class);
			Object o = c.newInstance(config.getParamMap());
			platformList.add((ThirdPlatform) o);
			Logger.logDebug(clazz.getClass().toString());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logDebug(e.getLocalizedMessage());
			throw new RuntimeException("Cannot init this Platform : "
					+ config.getName());
		}
	}

	public boolean isThirdPlatformEnabled(String name) {
		return getThirdPlatformByName(name) != null;
	}

	/**
	 * Uses a linear scan with a case-sensitive comparison and returns null when no platform has
	 * that name.
	 */
	public ThirdPlatform getThirdPlatformByName(String name) {
		for (ThirdPlatform thirdPlatform : platformList) {
			if (thirdPlatform.getName().equals(name)) {
				return thirdPlatform;
			}
		}
		return null;
	}

	public List<String> getEnabledThirdPlatformNames() {
		List<String> nameList = new ArrayList<String>();

		for (ThirdPlatform thirdPlatform : platformList) {
			nameList.add(thirdPlatform.getName());
		}

		return nameList;
	}
	
	public static interface TokenListener{
		void getToken(String accessToken, String openId, String unionId);
	}
}
