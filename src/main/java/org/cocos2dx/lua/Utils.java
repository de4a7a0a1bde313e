/*
 * Static helpers for push-service binding and related settings. Binding state lives in two places.
 * hasBind and setBind keep an "ok"/"not" flag in the default SharedPreferences, but the bind id
 * lives only in the static bindid field. After a process restart, hasBind can report true while
 * getPustBindid returns "". The other helpers read a manifest meta-data string, split
 * comma-separated tags, save and load a log text preference, and send a form-encoded POST on a
 * background thread.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Utils {

  public static final String RESPONSE_ERRCODE = "errcode";
  public static final String RESPONSE_CONTENT = "content";

  public static final String RESPONSE_METHOD = "method";

  public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";
  public static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";

  public static final String ACTION_SHOW_MESSAGE = "bccsclient.action.SHOW_MESSAGE";
  public static final String EXTRA_MESSAGE = "message";

  protected static final String ACTION_LOGIN = "com.baidu.pushdemo.action.LOGIN";
  protected static final String EXTRA_ACCESS_TOKEN = "access_token";

  public static String bindtype = "android";

  public static String bindid = "";


  public static final String TAG = "PushDemoActivity";

  public static String logStringCache = "";

  // bind_flag 由 setBind 写入
  public static boolean hasBind(Context context) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    String flag = sp.getString("bind_flag", "");
    // A missing key reads as "", so an app that never called setBind counts as unbound; the
    // comparison ignores case.
    return "ok".equalsIgnoreCase(flag);
  }

  public static void setBind(Context context, boolean flag,String bindid) {
    String flagStr = "not";
    if (flag) {
      flagStr = "ok";
    }
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("bind_flag", flagStr);
    // commit writes synchronously, so a later hasBind sees the new flag.
    editor.commit();

    System.out.println("============================" + bindid);
    Utils.bindid = bindid;
  }

  public static String getMetaValue(Context context, String metaKey) {
    Bundle metaData = null;
    String apiKey = null;
    if (context == null || metaKey == null) {
      return null;
    }
    try {
      // Without GET_META_DATA, ApplicationInfo.metaData stays null.
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      if (null != ai) {
        metaData = ai.metaData;
      }
      if (null != metaData) {
        // getString yields null when the key is absent or its value is not a string, such as a
        // purely numeric meta-data value stored as an integer.
        apiKey = metaData.getString(metaKey);
      }
    } catch (PackageManager.NameNotFoundException e) {

    }
    // Null covers every failure: null arguments, an unknown package, no meta-data, or a missing
    // key.
    return apiKey;
  }

  // 读取保存在SharedPreference中的log_text
  public static String getLogText(Context context) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    return sp.getString("log_text", "");
  }

  public static void setLogText(Context context, String text) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("log_text", text);
    editor.commit();
  }

  // tags必须以逗号分隔
  public static List<String> getTagsList(String originalText) {
    if (originalText == null || originalText.equals("")) {
      // Null or empty input returns null, not an empty list, so callers must check for null.
      return null;
    }
    List<String> tags = new ArrayList<String>();
    int indexOfComma = originalText.indexOf(',');
    String tag;
    // Cuts off one tag per comma without trimming. "a, b,,c" gives ["a", " b", "", "c"], and a
    // trailing comma adds a final "".
    while (indexOfComma != -1) {
      tag = originalText.substring(0, indexOfComma);
      tags.add(tag);

      originalText = originalText.substring(indexOfComma + 1);
      indexOfComma = originalText.indexOf(',');
    }

    // The text after the last comma is always added as the final tag; with no comma, that is the
    // whole text.
    tags.add(originalText);
    return tags;
  }

  public static String getPustBindid() {
    return bindid;

  }


  public static String getPustBindtype() {
    return bindtype;
  }


  private static String PATH = "http://server.example/backend/app/push/push.php";
  private static Map<String, String> payParams = null;
  private static Handler postHandler;
  
  private static boolean sendPOSTRequestHttpClient(final String path, final Map<String, String> params)
		  throws Exception {

	  // Each call starts a new thread for the request, so this method returns before the request
	  // finishes and cannot report its outcome.
	  new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("\ufffd\ufffd\u01f0\ufffd\u07f3\u0323\ufffd", "" + Thread.currentThread().getName());
				// 使用NameValuePair来保存要传递的Post参数
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				// 添加要传递的参数
				if (params != null && !params.isEmpty()) {
					// Entries are sent in the map's iteration order; a null or empty map posts an
					// empty form body.
					for (Map.Entry<String, String> entry : params.entrySet()) {
						pairs.add(new BasicNameValuePair(entry.getKey(), entry
								.getValue()));
					}
				}
				// 实现HTTP POST请求
				try {
					HttpEntity entity = new UrlEncodedFormEntity(pairs, "utf-8");
					HttpPost post = new HttpPost(path);
					post.setEntity(entity);

					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(post);
					// Only a 200 status is logged. Other statuses pass silently, and encoding,
					// protocol or I/O failures are only printed.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						Log.i(TAG, "\ufffd\ufffd\ufffd\u0376\ufffd\ufffd\ufffd\ufffd\u0279\ufffd\ufffd\ufffd");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	  // Always returns false, whatever the request does later.
	  return false;
  }


}
