/*
 * Central hub of the SDK: init checks the configured version string and tracker list, builds the
 * single controller from a GarnetixRunConfig and registers it with GarnetixApplication, where
 * getInstance later finds it. After registering, init fills the GarnetixString fields from the
 * host app's string resources, calls init on every Manager-typed field through reflection, then
 * sends an open pingback and an OPEN track event on a background thread. Login, register and bind
 * methods first store data in UserInfoManager and then hand off to AccountController. The progress
 * dialog is coordinated across main-thread posts by the progressState and dismissRequested fields.
 * release posts a release event, releases the managers through reflection and exits the
 * application.
 */
package com.garnetix.engine.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetix.R;
import com.garnetix.config.LogUtil;
import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.log.RegisterUserHandler;
import com.garnetix.engine.manager.EventManager;
import com.garnetix.engine.manager.Manager;
import com.garnetix.engine.manager.UserInfoManager;
import com.garnetix.engine.manager.impl.ExceptionManagerImpl;
import com.garnetix.engine.manager.impl.InviteManagerImpl;
import com.garnetix.engine.manager.impl.LoginManagerImpl;
import com.garnetix.engine.manager.impl.ShareManagerImpl;
import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.engine.thirdplatform.ThirdPlatformManager;
import com.garnetix.engine.track.TrackManagerImpl;
import com.garnetix.engine.track.TrackerConfig;
import com.garnetix.event.PlatformReleaseEvent;
import com.garnetix.event.UserRegisterEvent;
import com.garnetix.manager.ExceptionManager;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.network.NetworkClient;
import com.garnetix.network.PingbackOpenRequest;
import com.garnetix.utils.Logger;
import com.garnetix.utils.GarnetixString;
import com.garnetix.utils.UserDao;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class GarnetixController {
	/**
	 * Only set and read through setJsonData and getJsonData; nothing in this class fills it.
	 */
	private JSONArray jsonData;

  /**
   * These three flags are static and copied from the config in the constructor, so they hold the
   * values of the most recently built controller.
   */
  public static boolean debugMode;
  public static boolean switchUser;
	public static boolean isRegister;

  /**
   * init compares this prefix with the first eight characters of the configured version string.
   */
  private static String sdkVersionPrefix = "20180224";
  /**
   * Default value until init replaces it with the config's version string, which can be null.
   */
  public static String sdkVersion = sdkVersionPrefix + "00000000";

  /**
   * Held softly; getContext throws once the reference has been cleared, and requestExit only logs
   * in that case.
   */
  private SoftReference<Context> contextRef;
  private Handler mainHandler;
  /**
   * Display density read once in the constructor; dpToPx multiplies by it.
   */
  private float density;

  private String appId;
  private String appKey;
  private String channelId;

  private int screenOrientation;
  private Map<String, String> extraAttributes;
  private String locale;
  private LoginManagerImpl loginManager;
  private AccountController accountController;
  private UserInfoManager userInfoManager;
  private EventManager eventBus;
  private TrackManager trackManager;
  private SystemInfo systemInfo;

  private ThirdPlatformManager thirdPlatformManager;
  private ExceptionManager exceptionManager;
  private ShareManager shareManager;
  private InviteManager inviteManager;
  private Toast toast;
  private SQLiteDatabase database;
  private final DatabaseHelper dbHelper;
  private final UserDao userDao;

  /**
   * Throws a RuntimeException instead of returning null, so any call made before init has
   * registered the controller fails loudly.
   */
  public static GarnetixController getInstance() {
    if (GarnetixApplication.getGarnetixControllerInstance() == null) {
      new LogUtil().process("movgainstance--======Cannot get garnetixController instance. ===");
      throw new RuntimeException("Cannot get garnetixController instance.");
    } else {
      return GarnetixApplication.getGarnetixControllerInstance();
    }
  }
  /**
   * Private, so init is the only way to build a controller; the context reference is set first
   * because getContext, used later for the database helper, depends on it.
   */
  private GarnetixController(GarnetixRunConfig config) {
		contextRef = new SoftReference<Context>(config.getContext());
		debugMode = config.isDebug();
		appId = config.getAppId();
		appKey = config.getAppKey();
		channelId = config.getChannelId();
    switchUser = config.isSwitchUser();
    isRegister = config.isRegister();
    screenOrientation = config.getScreenOrientation();
    extraAttributes = config.getExtraAttributeMap();
    // Uses the config's locale when one is given and otherwise the device configuration's locale;
    // only the language code is stored.
    locale = (config.getLocale() == null ? config.getContext().getResources().getConfiguration().locale : config.getLocale()).getLanguage();
		systemInfo = new SystemInfo(config);
    mainHandler = new Handler(Looper.getMainLooper());
    accountController = new AccountController();
    shareManager = new ShareManagerImpl();
    inviteManager = new InviteManagerImpl();
    exceptionManager = new ExceptionManagerImpl(config.getContext());
    thirdPlatformManager = new ThirdPlatformManager();
    loginManager = new LoginManagerImpl();
    userInfoManager = new UserInfoManager();
    eventBus = new EventManager();

    // The handler receives the event bus, so eventBus must already exist at this point; this class
    // keeps no reference to the handler.
    new RegisterUserHandler(eventBus);

    trackManager = new TrackManagerImpl();

    // Creating the helper opens nothing; the database is created or opened on the first
    // getDatabase call.
    dbHelper  = new GarnetixController.DatabaseHelper(getContext());
    userDao = new UserDao();
    density=config.getContext().getResources().getDisplayMetrics().density;
	}

  /**
   * Schema version is 1, and onUpgrade drops and recreates the user table, so raising the version
   * discards every saved row.
   */
  static final class DatabaseHelper extends SQLiteOpenHelper {

  	public DatabaseHelper(Context context) {
  		super(context, "example.db", null, 1);
  	}

  	// 创建数据库
  	public void onCreate(SQLiteDatabase db) {

				// One row per stored user, holding name, password, id, display name, token, user
				// type, login time and an integer saved flag.
				db.execSQL("create table garnetix_user_table_100 (_id integer primary key," +
						"username text, password text, userid text, " +
						"displayname text, logintoken text, usertype text," +
						" login_time text, issaved INTEGER)"
				);
  	}

  	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  		// Dropping the table before recreating it keeps the schema identical to onCreate's, at the
  		// cost of any stored rows.
  		db.execSQL("DROP TABLE IF EXISTS garnetix_user_table_100");
				db.execSQL("create table garnetix_user_table_100 (_id integer primary key," +
						"username text, password text, userid text, " +
						"displayname text, logintoken text, usertype text, " +
						"login_time text, issaved INTEGER)"
				);
  	}
  }

	/**
	 * 供主工程调用初始化sdk
	 * 
	 * @param config
	 */
	public static void init(final GarnetixRunConfig config) {

		String sdk_version = config.getSdkVersion();
		// A failed check only shows a toast, and init carries on. To pass, the string must be at
		// least nine characters long and start with sdkVersionPrefix.
		if ((sdk_version == null) || (sdk_version.equals("")) || !(sdk_version.length() > 8) || !(sdk_version.substring(0, 8).equals(sdkVersionPrefix))) {
			showToast(config, "assets sdkverison don't  match the sdk veriosn ！");
		}

		String trackerName = "";
		List<TrackerConfig> list = config.getTrackerList();
		if (list != null) {
			for (TrackerConfig item : list) {
				trackerName = item.name;
				// The check needs at least fifteen characters, because characters 10 to 14 are
				// parsed as a five-digit number; a non-numeric slice makes parseInt throw, which
				// ends init before the controller exists.
				if (sdk_version != null && !(sdk_version.equals("")) && (sdk_version.length() > 14)) {
					int cpj_code = Integer.parseInt(sdk_version.substring(10, 15));
					// Example: code 10009 or 10012 takes the first branch and 10010 takes the
					// second. Each tracker entry whose name differs from the required one shows
					// its own toast.
					if (cpj_code == 10001 || cpj_code == 10009 || cpj_code >= 10011) {
						if (!trackerName.equals("Adjust")) {
							showToast(config, "This Game only support Adjust statistics!");
						}
					} else {
						if (!trackerName.equals("AppsFlyer")) {
							showToast(config, "This Game only support AppsFlyer statistics!");
						}
					}

				}
			}
		}
		// Overwrites the static default even when the check above failed.
		GarnetixController.sdkVersion = config.getSdkVersion();
		Logger.enabled = config.isDebug();
		Log.w("", "SDK version : " + config.getSdkVersion());
		// The order matters: initManagers reads the manager fields from the instance held by
		// GarnetixApplication, so it must be registered first, and the strings are loaded before
		// any manager's init runs.
		final GarnetixController controller = new GarnetixController(config);
		GarnetixApplication.setGarnetixControllerInstance(controller);

		initStrings(config.getContext());
		initManagers(config);

		// Work off the main thread: reads a saved referrer, sends the open pingback and tracks the
		// OPEN event.
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> attribute = null;
				Context context = GarnetixController.getInstance().getContext();
				Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
				// Reads from the application context when there is one, and otherwise from the
				// controller's own context.
				String referrer = applicationContext.getSharedPreferences("GarnetixReferrer", Context.MODE_PRIVATE)
						.getString("Referrer", null);
				// 只有不为null时，才向服务器发送Referrer信息
				if (referrer != null) {
					attribute = new HashMap<String, String>();
					attribute.put("android_referrer", referrer);
					SharedPreferences.Editor editor = GarnetixController.getInstance().getContext()
							.getSharedPreferences("GarnetixReferrer", Context.MODE_PRIVATE).edit();
					// Removing the referrer after reading it means it is attached to one open
					// pingback only; commit writes synchronously, which is acceptable on this
					// worker thread.
					editor.remove("Referrer");
					editor.commit();
				}
				// attribute stays null when no referrer was saved.
				PingbackOpenRequest request = new PingbackOpenRequest(controller.getContext(), attribute, 0);
				request.send();

				GarnetixController.getInstance().getTrackManager().trackEvent(new TrackManager.Params("OPEN"));
			}
		}).start();
		new LogUtil().process("init garnetix instance---" + controller);
	}

  /**
   * Posting to the main looper lets init call this from any thread; it uses the config's context
   * because the controller may not exist yet.
   */
  private static void showToast(final GarnetixRunConfig config, final String msg) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(config.getContext(), msg, Toast.LENGTH_LONG).show();
      }
    });
  }

	/**
	 * Walks every declared field, static ones included, and treats as a manager any field whose
	 * declared type is assignable to Manager. A failing init is logged, and the remaining managers
	 * are still initialised.
	 */
	private static void initManagers(GarnetixRunConfig config) {
    Field[] declaredFields = GarnetixController.class.getDeclaredFields();
    for (Field field : declaredFields) {
      field.setAccessible(true);
			Logger.logError("Init Manager: " + field.getType());
      try {
        // asSubclass throws ClassCastException for any type not assignable to Manager, which is
        // how non-manager fields are skipped.
        field.getType().asSubclass(Manager.class);
      } catch (ClassCastException e) {
        //查看下一个Field
        continue;
      }


      try {
				Logger.logError("Init Manager sucess : " + field.getType());
        ((Manager) (field.get(GarnetixApplication.getGarnetixControllerInstance()))).init(config);
      } catch (Exception e) {
        Logger.logError("Init Manager Failed : " + field.getName());
        Logger.logException(e);
      }
    }
  }

  /**
   * Does nothing when no controller has been registered.
   */
  public static void release() {
    if (GarnetixApplication.getGarnetixControllerInstance() != null) {

      // The release event is posted before the managers are released, so listeners still see live
      // managers.
      GarnetixApplication.getGarnetixControllerInstance().eventBus.post(new PlatformReleaseEvent());

      final GarnetixController controller = GarnetixApplication.getGarnetixControllerInstance();
      final Field[] declaredFields = GarnetixController.class.getDeclaredFields();

      // Same reflective filter as initManagers; one manager's failure is logged and does not stop
      // the others.
      for (Field field : declaredFields) {
        field.setAccessible(true);

        try {
          field.getType().asSubclass(Manager.class);
        } catch (ClassCastException e) {
          //查看下一个Field
          continue;
        }

        try {
          ((Manager) (field.get(GarnetixApplication.getGarnetixControllerInstance()))).release();
        } catch (Exception e) {
          Logger.logError("Release Manager Failed : " + field.getName());
          Logger.logException(e);
        }
      }

      // Called only after every manager's release has been attempted.
      GarnetixApplication.getInstance().exit();
    }
  }

  /**
   * Finishes the held context only when it is still available and is an Activity; in any other
   * case it logs and returns.
   */
  public void requestExit() {
    if (contextRef == null) {
      Logger.logError("requestExitContext Failed , contextReference is null.");
    } else if (contextRef.get() == null) {
      Logger.logError("requestExitContext Failed , context is null.");
    } else if (!(contextRef.get() instanceof Activity)) {
      Logger.logError("requestExitContext Failed , context is not Activity.");
    } else {
      ((Activity) (contextRef.get())).finish();
    }
  }

  /**
   * Resolves the host app's R class from the context's package name and looks up each
   * GarnetixString field under the same name with a garnetix_ prefix. For example, field
   * network_loading_loading reads R.string.garnetix_network_loading_loading. Any field that cannot
   * be resolved is set to "Unknown".
   */
  private static void initStrings(Context context) {
    final Resources resources = context.getResources();
    final Class rclass;

    try {
      // A missing R class stops initialisation with a RuntimeException rather than leaving every
      // string unset.
      rclass = Class.forName(context.getPackageName() + ".R");
    } catch (ClassNotFoundException e) {
      throw new RuntimeException("GarnetixPlatform Init Failed : Cannot find R class of Context : " + context
          .getPackageName());
    }
    final Class[] innerClasses = rclass.getClasses();
    Class stringResClass = null;
    for (int i = 0; i < innerClasses.length; i++) {
      // Nested class names have the form package.R$string, so the part after the dollar sign is
      // the simple name.
      String name = innerClasses[i].getName().split("\\$")[1];
      if (name.equals("string")) {
        stringResClass = innerClasses[i];
        break;
      }
    }
    for (Field field : GarnetixString.class.getFields()) {
      try {
        // field.set with a null target requires the GarnetixString fields to be static. If no
        // string class was found, the lookup throws, and the catch sets the fallback.
        field.set(null, resources.getString(stringResClass.getField("garnetix_" + field.getName()).getInt(null)));
      } catch (Exception e) {
        Logger.logWarnTagged("GarnetixControllter-initString", "Init String Failed : " + field.getName());
        try {
          field.set(null, "Unknown");
        } catch (Exception e1) {
          //it never should reach here.
        }
      }
    }
  }

  /**
   * progressState values: 0 is idle, 1 means a show is pending, 2 means the dialog is visible and
   * 3 means a dismiss is in progress.
   */
  Dialog progressDialog;
  TextView progressText;
  int progressState = 0;//TODO: 使用枚举.
  /**
   * Records a dismiss request that arrives while a show is still pending (state 1).
   */
  boolean dismissRequested;

  /**
   * Picks the primary login activity, then the secondary one, then the controller's context. Calls
   * made while a show is pending or the dialog is visible return without changing the text.
   */
  public final void showProgress(final String message) {
    //获取到当前的context
    Activity currentActivity = loginManager.getActivity();
    Activity secondActivity = loginManager.getSecondaryActivity();

    final Context context = currentActivity == null ? (secondActivity == null ? this.getContext() : secondActivity) : currentActivity;
    if (progressState == 2 || progressState == 1) {
      //已经开始显示了progress || progress已经显示出来了
      return;
    }

    // A null or empty message falls back to the default loading string.
    final String msg = AccountController.isNotEmpty(message) ? message : GarnetixString.network_loading_loading;

    dismissRequested = false;
    progressState = 1;
    runOnMainThread(new Runnable() {
      public void run() {
        // The dialog is built only when none exists; the dismiss listener clears it, so the next
        // show builds a new one on the context chosen at that time.
        if (progressDialog == null) {
          progressDialog = new Dialog(context, R.style.garnetix_transparent_dialog);
          progressDialog.setContentView(R.layout.garnetix_progress_dialog);
          progressText = (TextView) progressDialog.findViewById(R.id.progress_dialog_text);
          progressDialog.setCancelable(false);
          progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
              // A dismiss asked for while the show was pending is carried out as soon as the
              // dialog appears, so the dialog never settles in state 2.
              if (dismissRequested) {
                dismissRequested = false;
                dismissProgressDialog();
              } else {
                progressState = 2;
              }
            }
          });
          progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
              progressState = 0;
              progressDialog = null;
            }
          });
        }
        progressText.setText(msg);

        // The show runs in a later main-thread turn; if a dismiss cleared the dialog in between,
        // the state drops back to 0 instead.
        runOnMainThread(new Runnable() {

          @Override
          public void run() {
            try {
              progressState = 1;
              if (progressDialog != null) {
                progressDialog.show();
              } else {
                progressState = 0;
              }
            } catch (Exception e) {
              Logger.logError("Show ProgressDialog throw Exception : ");
              Logger.logException(e);
              progressState = 0;
            }

          }
        });
      }
    });
  }

  /**
   * State 3 matches no case, so a request made during a dismiss is ignored.
   */
  public final void requestDismissProgress() {
    switch (progressState) {
      case 0:
        break;
      case 1:
        dismissRequested = true;
        break;
      case 2:
        dismissProgressDialog();
        break;
    }
  }

  /**
   * Sets state 3, then dismisses; the dismiss listener returns the state to 0 and clears the
   * dialog. If there is no dialog, the state is reset to 0 here instead.
   */
  final void dismissProgressDialog() {
    final GarnetixController controller = this;
    runOnMainThread(new Runnable() {

      @Override
      public void run() {
        try {
          controller.progressState = 3;
          if (progressDialog != null) {
            progressDialog.dismiss();
          } else {
            controller.progressState = 0;
          }
        } catch (Exception e) {
          Logger.logError("Dismiss ProgressDialog throw Exception : ");
          Logger.logException(e);
        }
      }
    });
  }

  /**
   * The product is truncated, not rounded: 10 dp at density 1.5 gives 15, and 3 dp gives 4.
   */
  public final int dpToPx(int dp) {
    return (int) (dp * density);
  }

  /**
   * mainHandler is bound to the main looper, so actions run on the UI thread whichever thread
   * posts them.
   */
  public final void runOnMainThread(Runnable action) {
    mainHandler.post(action);
  }

  public final void runOnMainThreadDelayed(Runnable action, long delayMillis) {
    mainHandler.postDelayed(action, delayMillis);
  }

  /**
   * Reuses one centred Toast, created on the first call with the controller's context; later calls
   * only change its text and show it again.
   */
  public final void showToastMessage(final String message) {

    final GarnetixController controller = this;

    runOnMainThread(new Runnable() {

      @Override
      public void run() {
        if (controller.toast == null) {
          controller.toast = Toast.makeText(controller.getContext(), message, Toast.LENGTH_SHORT);
          controller.toast.setGravity(Gravity.CENTER, 0, 0);
        }
        controller.toast.setDuration(Toast.LENGTH_SHORT);
        controller.toast.setText(message);
        controller.toast.show();
      }
    });
  }

  public void setLastStage(final String stage) {
    userInfoManager.setLastStage(stage);
  }

  public void setEmail(final String email) {
    userInfoManager.setEmail(email);
  }


  //用以保存可显示在列表中的用户信息比如：用户名、密码
  public void saveTouristLogin(final String userId, final String loginToken) {
    userInfoManager.saveTouristLogin(userId, loginToken);
  }

  /**
   * Posts a register event whose user carries placeholder id and token values, the given display
   * name and type "garnetix".
   */
  public void registerUser(final String username, final String password, final String displayName) {
      UserRegisterEvent event = new UserRegisterEvent(accountController.new UserImpl("NO_UID", displayName, "NO_TOKEN", "garnetix", null, null, null));
      GarnetixController.getInstance().getEventBus().post(event);
  }

  /**
   * Saves the login data and user type, adds a tourist entry when the type is garnetix_guest, then
   * logs in with the third-party name and id.
   */
  public void loginWithPlatform(final String userId, final String displayName, final String loginToken, final String tpName, final String tpUserId, final String userType, final String extraData) {
    userInfoManager.saveLoginInfo(userId, displayName, loginToken);
    userInfoManager.setUserType(userType);
    if ("garnetix_guest".equals(userType)) {
      userInfoManager.saveTouristLogin(userId, loginToken);
    }
    accountController.login(userId, displayName, loginToken, userType, tpName, tpUserId, extraData);
  }

  /**
   * Same as loginWithPlatform, except that no tourist entry is saved for guest types.
   */
  public void loginWithAccount(final String userId, final String displayName, final String loginToken,
      final String tpName, final String tpUserId, final String userType, final String extraData) {
    userInfoManager.saveLoginInfo(userId, displayName, loginToken);
    userInfoManager.setUserType(userType);
    accountController.login(userId, displayName, loginToken, userType, tpName, tpUserId, extraData);
  }

  /**
   * Stores the same data as a login, but calls upgrade on the account controller instead of login.
   */
  public void registerAccount(final String userId, final String displayName, final String loginToken,
      final String tpName, final String tpUserId, final String userType, final String extraData) {
    userInfoManager.saveLoginInfo(userId, displayName, loginToken);
    userInfoManager.setUserType(userType);
    accountController.upgrade(userId, displayName, loginToken, userType, tpName, tpUserId, extraData);
  }

  //用以后期自动登录问题
  public void setAutoLogin(final Boolean firstLogin) {
    userInfoManager.setFirstLogin(firstLogin);
  }


  // 用以账号的绑定
  public void bindAccount(final String cpUsername, final String cpPassword, final String userId, final String displayName, final String loginToken,
                            final String userType, final String extraData) {
    //1.保存CP的用户名/密码在本地
    userInfoManager.setUsername(cpUsername);
    // The given username and password are stored locally before the login data.
    userInfoManager.setPassword(cpPassword);

    //2.在本地保存登录信息（包括用户名/密码）
    userInfoManager.saveLoginInfo(userId, displayName, loginToken);
    userInfoManager.setUserType(userType);

    // A guest type is also saved as a tourist login, as in loginWithPlatform.
    if ("garnetix_guest".equals(userType)) {
      userInfoManager.saveTouristLogin(userId, loginToken);
    }

    //3.通过平台的userid/thirdToken/displayname进行登录获取平台的authedCode
    accountController.login(userId, displayName, loginToken, userType, null, null, extraData);
  }

  public void bindAndRegister(final String cpUsername, final String cpPassword, final String userId, final String displayName, final String loginToken,
                                final String userType, final String extraData) {
    //1.保存CP的用户名/密码在本地
    userInfoManager.setUsername(cpUsername);
    // The given username and password are stored before the login data, as in bindAccount.
    userInfoManager.setPassword(cpPassword);

    //2.在本地保存登录信息（包括用户名/密码）
    userInfoManager.saveLoginInfo(userId, displayName, loginToken);
    userInfoManager.setUserType(userType);

    //3.通过平台的userid/thirdToken/displayname进行登录获取平台的authedCode
    //注册并进行登录
    accountController.upgrade(userId, displayName, loginToken, userType, null, null, extraData);
    // Runs upgrade and then login with the same arguments; both pass null for the third-party name
    // and id.
    accountController.login(userId, displayName, loginToken, userType, null, null, extraData);
  }

  public void setLastLoginType(final String loginType) {
    userInfoManager.setLastLoginType(loginType);


  }

  /**
   * Unlike showProgress, this skips the primary login activity and uses only the secondary one,
   * falling back to the controller's context.
   */
  public Context getActiveContext(){
    Context secondActivity = loginManager.getSecondaryActivity();
    return secondActivity == null ? this.getContext() : secondActivity;
  }

  /**
   * Throws instead of returning null, so callers never receive a missing context.
   */
  public Context getContext() {
    if (this.contextRef == null) {
      throw new RuntimeException("ContextReference is null.");
    }
    if (this.contextRef.get() == null) {
      throw new RuntimeException("Cannot get context from reference.");
    }
    return this.contextRef.get();
  }

  public LoginManagerImpl getLoginManager() {
    return loginManager;
  }

  public AccountController getAccountController() {
    return accountController;
  }

  public UserInfoManager getUserInfoManager(){
    return userInfoManager;
  }

  public String getAppId() {
    return appId;
  }

  public String getAppKey() {
    return appKey;
  }

  public String getLocale() {
    return locale;
  }

  public String getChannelId() {
    return channelId;
  }

  public String getExtraAttribute(String key) {
    return this.extraAttributes.get(key);
  }

  public EventManager getEventBus() {
    return eventBus;
  }

  public TrackManager getTrackManager() {
    return trackManager;
  }

  public SystemInfo getSystemInfo() {
    return systemInfo;
  }

  public ThirdPlatformManager getThirdPlatformManager() {
    return thirdPlatformManager;
  }

  public ExceptionManager getExceptionManager() {
    return this.exceptionManager;
  }

  public ShareManager getShareManager() {
    return this.shareManager;
  }
  
  public InviteManager getInviteManager() {
    return this.inviteManager;
  }
  
  /**
   * Static delegate to the account controller's network service, so it needs no controller
   * instance.
   */
  public static NetworkClient getApiClient() {
    return AccountController.getNetworkService();
  }

  public int getScreenOrientation() {
    return screenOrientation;
  }

  public JSONArray getJsonData() {
    return jsonData;
  }

  public void setJsonData(JSONArray jsonData) {
    this.jsonData = jsonData;
  }

  /**
   * Calls getWritableDatabase on every request; the first call creates or upgrades the schema
   * through DatabaseHelper, and the field keeps the last handle returned.
   */
  public SQLiteDatabase getDatabase() {
    database = dbHelper.getWritableDatabase();
    return database;
  }

  public UserDao getUserDao() {
    return userDao;
  }

  /**
   * Looks up a third-party platform by a fixed name and casts it to BaseThirdPlatform, so the
   * registered object must extend that class.
   */
  public void trackLevelFinished(Context context, String levelName) {
    ((BaseThirdPlatform) thirdPlatformManager.getThirdPlatformByName("Facebook")).trackLevelFinished(context, levelName);
  }

  /**
   * Same lookup and cast as trackLevelFinished, forwarding the tutorial-completed event.
   */
  public void trackCompletedTutorial(Context context) {
    ((BaseThirdPlatform) thirdPlatformManager.getThirdPlatformByName("Facebook")).trackCompletedTutorial(context);
  }
}
