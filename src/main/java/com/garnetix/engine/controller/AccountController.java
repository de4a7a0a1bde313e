/*
 * Keeps the signed-in user and raw token, and posts account events on GarnetixController's event
 * bus. login and upgrade wrap their arguments in a UserImpl that carries the token's MD5 hex, and
 * replace currentUser before posting. Static helpers pick the API base URL from EngineConfig and
 * the debug flag, and turn error codes into GarnetixString texts. They also build request bodies:
 * buildSignedParams signs the URL-encoded JSON of the params with the app key, then returns the
 * sign/data object either as plain JSON or AES-encrypted and Base64-encoded through
 * encryptToBase64.
 */
package com.garnetix.engine.controller;

import android.util.Base64;

import com.garnetix.config.LogUtil;
import com.garnetix.entity.User;
import com.garnetix.event.SwitchUserEvent;
import com.garnetix.event.UserLoginEvent;
import com.garnetix.event.UserLogoutEvent;
import com.garnetix.event.UserUpgradeEvent;
import com.garnetix.network.NetworkClient;
import com.garnetix.network.OkHttpNetworkClient;
import com.garnetix.utils.EncryptUtil;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountController {
	/**
	 * Raw token from the last login or upgrade, while the User objects carry only its MD5 hex.
	 */
	public String token;
	/**
	 * Null until the first login, and login uses it to choose between first-login events and
	 * switch-user events.
	 */
	public User currentUser;

	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes, 32 characters when it succeeds. It returns
	 * "" when MD5 or UTF-8 is unavailable, and a null str throws NullPointerException.
	 */
	public static String md5(final String str) {
		MessageDigest md5digest;
		try {
			md5digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		try {
			byte[] value = md5digest.digest(str.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < value.length; i++) {
				// Masking to 0..255 keeps negative bytes from sign-extending. Values under 16 get
				// a leading zero, so 0x0a becomes "0a" rather than "a" and every byte stays two
				// digits.
				int tmp = value[i] & 0xff;
				if (tmp < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(tmp));
			}
			return sb.toString();
		} catch (UnsupportedEncodingException e) {
		}
		return "";
	}

	/**
	 * Creates a new client on every call, so no instance is shared between callers.
	 */
	public static NetworkClient getNetworkService() {
		return new OkHttpNetworkClient();
	}

	public static String getBaseUrl() {
		if (EngineConfig.useBackupHost) {
			return getBackupBaseUrl();
		}
		
		if (GarnetixController.debugMode) {
			return "https://test." + EngineConfig.apiDomain;
		} else {
			return "https://api." + EngineConfig.apiDomain;
		}
	}

	public static String getBackupBaseUrl() {
		if (GarnetixController.debugMode) {
			return "https://testb." + EngineConfig.apiDomain;
		} else {
			return "https://apib." + EngineConfig.apiDomain;
		}
	}

	/**
	 * Maps a code to a GarnetixString text, mostly followed by the code in parentheses. For
	 * example, -16 gives token_invalid + " (-16)", while -28003 gives its text alone. Any code not
	 * listed gives network_unknown_error with the code appended.
	 */
	public static String getErrorMessage(int errCode) {
		String errorMessage = "";
		switch (errCode) {
		case -28003:
			errorMessage = GarnetixString.tp_number_already_bind;
			break;
		case -30002:
			errorMessage = GarnetixString.bind_muchaccount + " (" + errCode + ")";
			break;
		case -30000:
			errorMessage = GarnetixString.notset_twitter_conf + " (" + errCode
					+ ")";
			break;
		case -8001:
			errorMessage = GarnetixString.alreay_upgrade + " (" + errCode + ")";
			break;
		case -8:
			errorMessage = GarnetixString.unauthorized_access + " (" + errCode
					+ ")";
			break;
		case -6:
			errorMessage = GarnetixString.client_request_appid_error + " ("
					+ errCode + ")";
			break;
		case -10:
			errorMessage = GarnetixString.client_error + " (" + errCode + ")";
			break;
		case -5:
			errorMessage = GarnetixString.request_parameter_error + " ("
					+ errCode + ")";
			break;
		case -17:
			errorMessage = GarnetixString.request_notrecognized + " (" + errCode
					+ ")";
			break;
		case -16:
			errorMessage = GarnetixString.token_invalid + " (" + errCode + ")";
			break;
		case -15:
			errorMessage = GarnetixString.interfece_unauthorized_access + " ("
					+ errCode + ")";
			break;
		case -107:
			errorMessage = GarnetixString.network_register_username_exists + " ("
					+ errCode + ")";
			break;
		case -104:
			errorMessage = GarnetixString.network_login_password_incorrect + " ("
					+ errCode + ")";
			break;
		case -117:
			errorMessage = GarnetixString.network_email_has_been_bound + " ("
					+ errCode + ")";
			break;
		case -103:
			errorMessage = GarnetixString.account_dispear + " (" + errCode + ")";
			break;
		case -105:
			errorMessage = GarnetixString.canot_regist + " (" + errCode + ")";
			break;
		case -118:
			errorMessage = GarnetixString.email_not_registered + " (" + errCode
					+ ")";
			break;
		case -108:
			errorMessage = GarnetixString.account_vertify_error + " (" + errCode
					+ ")";
			break;
		case -120:
			errorMessage = GarnetixString.bound_email_already + " (" + errCode
					+ ")";
			break;
		case -116:
			errorMessage = GarnetixString.email_format_incorrect + " (" + errCode
					+ ")";
			break;
		case -100:
			errorMessage = GarnetixString.account_f_n_legal + " (" + errCode
					+ ")";
			break;
		case -101:
			errorMessage = GarnetixString.pass_f_n_legal + " (" + errCode + ")";
			break;
		case -106:
			errorMessage = GarnetixString.reigst_error + " (" + errCode + ")";
			break;
		case 2:
			errorMessage = GarnetixString.network_timed_out + " (" + errCode + ")";
			break;
		case 1:
			errorMessage = GarnetixString.network_not_available + " (" + errCode
					+ ")";
			break;
		case -28001:
			errorMessage = GarnetixString.tp_token_invalid + " (" + errCode + ")";
			break;
		case -28002:
			errorMessage = GarnetixString.vertify_thiredplatform_error + " ("
					+ errCode + ")";
			break;
		case -50001:
			errorMessage = GarnetixString.forbidden_regist + " (" + errCode + ")";
			break;
		case -50002:
			errorMessage = GarnetixString.forbidden_login + " (" + errCode + ")";
			break;
		case -19032:
			errorMessage = GarnetixString.pay_orderid_not_exists + " (" + errCode
					+ ")";
			break;
		case -19033:
			errorMessage = GarnetixString.pay_verify_order_failed + " ("
					+ errCode + ")";
			break;
		case -19034:
			errorMessage = GarnetixString.pay_verify_order_timed_out + " ("
					+ errCode + ")";
			break;
		case -23002:
			errorMessage = GarnetixString.pay_timed_out + " (" + errCode + ")";
			break;
		default:
			errorMessage = GarnetixString.network_unknown_error + " (" + errCode
					+ ")";
			break;
		}
		return errorMessage;
	}

	/**
	 * 登录成功后回调。
	 */
	public final void login(String userId, String displayName, String token,
			String userType, String tpName, String tpUserId, String extraData) {
		// The line handed to LogUtil includes the token's MD5 hex, not the raw token, and leaves
		// out extraData.
		new LogUtil().process("garnetix user " + userId + "-" + displayName + "-" + AccountController.md5(token) + "-" + userType + "-" + tpName + "-" + tpUserId);
		this.token = token;
		User sUser = new UserImpl(userId, displayName, AccountController.md5(token),
				userType, tpName, tpUserId, extraData);
		// A first login posts a login event, then a switch from null. A later login posts logout
		// of the old user, login of the new user, and a switch from old to new, in that order.
		// currentUser is replaced before any post, so subscribers that read it see the new user.
		if (currentUser == null) {
			currentUser = sUser;
			GarnetixController.getInstance().getEventBus()
					.post(new UserLoginEvent(UserLoginEvent.SUCCESS, sUser));
			GarnetixController.getInstance()
					.getEventBus()
					.post(new SwitchUserEvent(null, sUser));
		} else {
			User oldUser = currentUser;
			currentUser = sUser;
			GarnetixController.getInstance()
					.getEventBus()
					.post(new UserLogoutEvent(UserLogoutEvent.SUCCESS, oldUser));
			GarnetixController.getInstance()
					.getEventBus()
					.post(new UserLoginEvent(UserLoginEvent.SUCCESS, sUser));
			GarnetixController.getInstance()
					.getEventBus()
					.post(new SwitchUserEvent(oldUser, sUser));
		}
	}

	/**
	 * Returns false for null, empty or whitespace-only text; for example, "  " gives false.
	 */
	public static boolean isNotEmpty(String str) {
		if (str == null || str.trim().equals("")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 升级用户
	 */
	public final void upgrade(String userId, String displayName, String token,
			String userType, String tpName, String tpUserId, String extraData) {
		// Unlike login, this replaces currentUser but posts only a UserUpgradeEvent, with no
		// logout or switch events.
		this.token = token;
		User user = new UserImpl(userId, displayName, AccountController.md5(token),
				userType, tpName, tpUserId, extraData);
		currentUser = user;
		GarnetixController.getInstance().getEventBus()
				.post(new UserUpgradeEvent(UserUpgradeEvent.SUCCESS, user));
	}

	/**
	 * The user snapshot built by login and upgrade. Identity rests on userId alone, so two users
	 * with the same id are equal even when their tokens or names differ.
	 */
	final class UserImpl implements User {
		private String userId;
		private String displayName;
		private String token;
		private String userType;
		private String tpName;
		private String tpUserId;
		private String extraData;

		public UserImpl(String userId, String displayName, String token,
				String userType, String tpName, String tpUserId, String extraData) {
			super();
			this.token = token;
			this.userId = userId;
			this.displayName = displayName;
			this.userType = userType;
			this.tpUserId = tpUserId;
			this.tpName = tpName;
			this.extraData = extraData;
		}

		@Override
		public final String getUserId() {
			return userId;
		}

		@Override
		public final String getDisplayName() {
			return displayName;
		}

		@Override
		public final String getToken() {
			return token;
		}

		@Override
		public final String getUserType() {
			return userType;
		}

		@Override
		public final String getThirdPlatformName() {
			return tpName;
		}

		@Override
		public final String getThirdPlatfromUserId() {
			return tpUserId;
		}

		@Override
		public final String getExtraData() {
			return extraData;
		}

		@Override
		public final int hashCode() {
			// The hash depends only on userId, which keeps it consistent with equals. A null id
			// hashes to 31*1+0 = 31.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((userId == null) ? 0 : userId.hashCode());
			return result;
		}

		@Override
		public final boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Uses an exact class comparison, so only other UserImpl instances can be equal.
			if (getClass() != obj.getClass())
				return false;
			UserImpl other = (UserImpl) obj;
			if (userId == null) {
				if (other.userId != null)
					return false;
			} else if (!userId.equals(other.userId))
				return false;
			return true;
		}
	}

	/**
	 * Adds testing=1 to the caller's own map when in debug mode, then turns the map into JSON. For
	 * example, {a="1"} becomes {"a":"1"}, which URL-encodes to %7B%22a%22%3A%221%22%7D.
	 */
	public static String buildSignedParams(String url, Map<String, String> map) {
		if (GarnetixController.debugMode) {
			map.put("testing", "1");
		}
		JSONObject jo = new JSONObject(map);
		Logger.logInfo("params : " + jo.toString());

		// The one-argument URLEncoder.encode uses the platform's default charset.
		String data = URLEncoder.encode(jo.toString());

		// The signature is always computed over the URL-encoded form plus the app key, even for
		// pingback/open, where data carries the plain JSON instead.
		String signStr = data + GarnetixController.getInstance().getAppKey();
		String sign = EncryptUtil.encryptString(signStr);
		JSONObject jo1 = new JSONObject();

		// pingback requests carry the plain JSON and are not encrypted
		boolean isOpen = url.contains("pingback/open");

		try {
			jo1.put("sign", sign);
			if (isOpen) {
				jo1.put("data", jo.toString());
			} else {
				jo1.put("data", data);
			}
		} catch (JSONException e) {
		}

		// For every other URL, the whole sign/data object is AES-encrypted through EncryptUtil and
		// then Base64-encoded.
		return isOpen ? jo1.toString() : encryptToBase64(jo1);
	}

	public static String encryptToBase64(JSONObject jo) {
		// Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the returned
		// text can span several lines.
		byte[] bt = Base64.encode(EncryptUtil.nativeAES(jo.toString()),
				Base64.DEFAULT);
		try {
			return new String(bt, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

}
