/*
 * Builds the guest login screen: a name box filled with the last login name, a dropdown of stored
 * accounts, a login button and a row of third-party platform icons. onCreateView reads the local
 * account store and wires every listener. The clear icon calls onRefresh, which builds the
 * dropdown through populateDropdown when none exists and otherwise opens or closes it. The
 * dropdown's rows write the picked name and its type back into this stage's fields and close the
 * popup. Login looks up the stored password for the typed name and sends a StoredGuestLogin, whose
 * callbacks bind and save the account or show the error; the store is closed in onStop.
 */
package com.garnetix.ui.origin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.network.LoginRequest;
import com.garnetix.utils.Logger;
import com.garnetix.utils.UserDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TouristLoginStage extends Stage {

	private EditText usernameEditText;
    private Button touristLoginButton;
	private ImageView usernameClearView;
	private ImageView userLogoView;
	/**
	 * Local account store, fetched in onCreateView and closed in onStop; the adapter, the dropdown
	 * and the login callback all reach it through this stage.
	 */
	UserDao accountStore;
	/**
	 * Dropdown of stored accounts, or null; the dismiss listener set in populateDropdown clears
	 * it, so a null check tells callers whether a popup must be built first.
	 */
	private PopupWindow dropdownPopup;

	private AccountListAdapter accountAdapter;
	/**
	 * Password looked up by name when the login button is pressed.
	 */
	private String password;
	/**
	 * Type of the account last looked up; the adapter overwrites it for each row it draws and on
	 * each pick, so its value follows the most recent of these.
	 */
	private String accountType;
	/**
	 * Stage returned by getPreviousStage; onCreateView resets it to null, so a value set by
	 * setParentStage before the view is built is lost.
	 */
	private Stage parentStage;
	
	public final void setParentStage(Stage stage) {
		this.parentStage = stage;
	}
	
	@Override
	public final Stage getPreviousStage() {
		return parentStage;
	}
	
	/**
	 * Draws one dropdown row per map in the list, reading the account name under the key "name";
	 * row count comes from that list.
	 */
	final class AccountListAdapter extends SimpleAdapter {

		private List<HashMap<String, Object>> accountList;
		private TouristLoginStage stage;

		public AccountListAdapter(Context context,
				List<HashMap<String, Object>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			stage =  TouristLoginStage.this;
			accountList = data;
		}

		@Override
		public int getCount() {
			return accountList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AccountViewHolder holder = null;
			// Rows are recycled: a view is inflated only when none is offered, and its child views
			// are cached in the tag so later calls skip the lookups.
			if (convertView == null) {
				holder = new AccountViewHolder();
				convertView = LayoutInflater.from(stage.getActivity()).inflate(
						R.layout.garnetix_fragment_pulldown, null);
                holder.deleteButton = (ImageButton) convertView
						.findViewById(R.id.dropdown_delete);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.dropdown_textview);
				holder.userLogo = (ImageView) convertView
						.findViewById(R.id.dropdown_userlogo);
				convertView.setTag(holder);
			} else {
				holder = (AccountViewHolder) convertView.getTag();
			}
			
			// Writes into the stage's shared accountType while drawing, so after the list renders
			// that field holds the type of the last row drawn.
			stage.accountType = stage.accountStore.getUserType(accountList
					.get(position).get("name").toString());
			// Only "garnetix" accounts get a delete button. Every other type is drawn with the guest
			// icon and cannot be removed from the list.
			if (stage.accountType.equals("garnetix")) {
				holder.userLogo.setBackgroundResource(R.drawable.garnetix_icon_s);
				holder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				holder.userLogo.setBackgroundResource(R.drawable.guest_icon_red);
				holder.deleteButton.setVisibility(View.GONE);
			}
			holder.nameText
					.setText(accountList.get(position).get("name").toString());

			/**
			 * 添加编辑框的点击事件 在触摸事件中为编辑框添加选中的值
			 */
			holder.nameText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch on the name, down or up, copies it into the box, sets the matching
					// logo and closes the popup; returning true consumes the event, so touches on
					// the name never reach the row's own click handling.
					stage.usernameEditText.setText(accountList.get(position).get("name")
							.toString());

					stage.accountType = stage.accountStore.getUserType(accountList.get(position)
							.get("name").toString());
					stage.updateUserLogo(stage.accountType);
					if (stage.dropdownPopup != null) {
						stage.dropdownPopup.dismiss();
					}
					return true;
				}
			});
			/**
			 * 为删除图标添加点击事件
			 */
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletes this row's account only while the store still holds names, then
					// closes the popup, whose dismiss listener sets dropdownPopup to null.
					if (stage.accountStore.getAllUsernames().length > 0) {
						stage.accountStore.deleteByUsername(accountList.get(position)
								.get("name").toString());
						stage.dropdownPopup.dismiss();
					}
					// Re-reads the store after the delete: if names remain, a fresh popup is built
					// and shown under the box; otherwise any popup is closed and cleared.
					String[] usernames = stage.accountStore.getAllUsernames();
					if (usernames.length > 0) {
						/**
						 * 如果用户名字符串大于0，则显示pulldown
						 */
						stage.populateDropdown();
						stage.dropdownPopup
								.showAsDropDown(stage.usernameEditText);
					} else {
						/**
						 * 否则关闭pulldown
						 */
						if (stage.dropdownPopup != null) {
							stage.dropdownPopup.dismiss();
							stage.dropdownPopup = null;
						}
					}
				}
			});

			// A tap elsewhere in the row does the same as touching the name: fill the box, update
			// the logo, close the popup.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					stage.usernameEditText.setText(accountList
							.get(position)
							.get("name").toString());

					stage.accountType = stage.accountStore
							.getUserType(accountList.get(position)
									.get("name").toString());
					stage.updateUserLogo(stage.accountType);
					stage.dropdownPopup.dismiss();
				}
			});
			convertView.setSelected(false);
			return convertView;
		}
	}

	/**
	 * Holds a row's child views so a recycled row is rebound without new lookups.
	 */
	final class AccountViewHolder {
		TextView nameText;
		ImageView userLogo;
		ImageButton deleteButton;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentStage = null;
		final TouristLoginStage stage = this;
		View view = inflater.inflate(R.layout.garnetix_fragment_tourist_login,
				null);
		// Records this stage's name with the controller as the last stage shown.
		GarnetixController.getInstance().setLastStage("TouristLoginStage");
		ImageView garnetixImage = (ImageView) view
				.findViewById(R.id.touristlogin_garnetix_login);
		garnetixImage.setImageResource(R.drawable.garnetix_icon);
		// The host activity must be an OriginalLoginActivity, or this cast throws
		// ClassCastException.
		garnetixImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) stage.getActivity()).showGarnetixLogin();
			}
		});
		// The return button runs onConfirm, which finishes the stage with true.
		view.findViewById(R.id.tourist_return_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stage.onConfirm();
			}
		});
		// 获得数据库对象
		accountStore = GarnetixController.getInstance().getUserDao();
		// 获得控件
	    usernameEditText = (EditText) view
				.findViewById(R.id.touris_login_username_edittext);
		touristLoginButton = (Button) view
				.findViewById(R.id.garnetix_fragment_tourist_login);
		usernameClearView = (ImageView) view
				.findViewById(R.id.tourist_login_username_clear);
		this.userLogoView = (ImageView) view.findViewById(R.id.login_userlogo);

		/**
		 * 点击登录按钮
		 */
		touristLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 获取文本框中的游客名称
				 */
				String username = usernameEditText.getText().toString();
				/**
				 * 通过用户名获得用户唯一密码
				 */
				password = accountStore.getPassword(username);

				// Since the password comes from the local store by name, a name with no stored
				// password only logs a warning and sends no request.
				if (TextUtils.isEmpty(password)) {
					Logger.logWarnTagged("TouristLoginStage", "游客密码为空");
				} else {
					/**
					 * 执行登录
					 */
					LoginRequest request = new StoredGuestLogin(stage,
							username, password);
					// Requests a progress dialog; onLoginSuccess and onLoginFailed each ask the
					// controller to dismiss it.
					request.enableProgressDialog(true);
					request.connect();
				}

			}
		});

		// This icon does not clear the text; it opens or closes the account dropdown through
		// onRefresh.
		usernameClearView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		/**
		 * 获取缓存中最后一次登陆的用户名
		 */
		String lastLoginUserName = accountStore.getLastLoginUsername();
		// 显示用户名
		usernameEditText.setText(lastLoginUserName);

		// The type is looked up even for an empty name, but the logo is only changed when a last
		// name exists; otherwise it stays as inflated.
		accountType = accountStore.getUserType(lastLoginUserName);
		if (!TextUtils.isEmpty(lastLoginUserName)) {
			this.updateUserLogo(accountType);
		}
		
		
		// mange thrid-party login
		GarnetixController.getInstance()
				.getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
		List<String> showThirdPlatforms = GarnetixController.getInstance()
				.getThirdPlatformManager().getEnabledThirdPlatformNames();
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.touristlogin_tplogin_layout);
		// With no enabled platforms, both the icon row and its divider are hidden.
		if (showThirdPlatforms.size() == 0) {
			layout.setVisibility(View.GONE);
			view.findViewById(R.id.touristlogin_tplogin_divider).setVisibility(View.GONE);
		} else {
			// Each enabled platform gets one icon whose click opens that platform's login by name.
			for (int i = 0; i < showThirdPlatforms.size(); i++) {
				String tpName = showThirdPlatforms.get(i);
				ThirdPlatform thirdPlatform = GarnetixController.getInstance()
						.getThirdPlatformManager()
						.getThirdPlatformByName(tpName);
				ImageView imgv = new ImageView(view.getContext());
				imgv.setImageResource(thirdPlatform.getIconResource());
				// Icons are square at garnetix_layout_value_40. Every icon after the first gets a
				// left margin of garnetix_layout_value_12.
				int size = (int) view.getContext().getResources()
						.getDimension(R.dimen.garnetix_layout_value_40);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				if (i > 0) {
					params.leftMargin = (int) view
							.getContext()
							.getResources()
							.getDimension(
									R.dimen.garnetix_layout_value_12);
				}
				imgv.setLayoutParams(params);
				imgv.setOnClickListener(new ThirdPlatformIconListener(this, tpName));
				// The GoogleGame icon is added only when its platform's isSupportGoogle returns
				// true; icons for other names are always added.
				if (thirdPlatform == null || thirdPlatform.isSupportGoogle() || !tpName.equalsIgnoreCase("GoogleGame")) {
					layout.addView(imgv);
				}
			}
		}

		/**
		 * 检查数据库里面是否有用户名或者游客，进行icon图标的判断
		 */
		if (accountStore.getAllUsernames().length > 1) {
			usernameClearView.setVisibility(View.VISIBLE);
		} else {
			usernameClearView.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the store's database after the base stop handling.
		accountStore.closeDb();
	}

	/**
	 * 显示或隐藏pulldown
	 */
	@Override
	public void onRefresh() {
		// An existing popup is just toggled; with none, one is built from the store if it holds
		// any name, otherwise a toast is shown.
		if (dropdownPopup != null) {
			if (!dropdownPopup.isShowing()) {
				dropdownPopup.showAsDropDown(usernameEditText);
			} else {
				dropdownPopup.dismiss();
			}
		} else {
			if (accountStore.getAllUsernames().length > 0) {
				accountStore.getAllUsernames();
				populateDropdown();
				// A freshly built popup is not yet showing, so this branch shows it.
				if (!dropdownPopup.isShowing()) {
					dropdownPopup.showAsDropDown(usernameEditText);
				} else {
					dropdownPopup.dismiss();
				}
			} else {
				Toast.makeText(getActivity(),
						R.string.garnetix_login_clear_tip,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 为pulldown添加适配器
	 */
	private void populateDropdown() {
		// Rebuilds adapter and popup from scratch on each call, replacing the previous popup
		// reference.
		List<HashMap<String, Object>> accounts = new ArrayList<HashMap<String, Object>>();
		String[] usernames = accountStore.getAllUsernames();
		for (int i = 0; i < usernames.length; i++) {
			HashMap<String, Object> authenticUser = new HashMap<String, Object>();
			// Skips the name now in the box: with stored names a, b, c and b typed, the list holds
			// a and c; if only b is stored, the popup opens empty.
			if (!usernames[i].equals(usernameEditText.getText().toString())) {
				authenticUser.put("name", usernames[i]);
				accounts.add(authenticUser);
			}
		}

		// The from and to arrays go to SimpleAdapter, but getView fills each row itself, so they
		// do not decide what is shown.
		accountAdapter = new AccountListAdapter(getActivity(), accounts,
				R.layout.garnetix_fragment_pulldown, new String[] { "name",
						"drawable" }, new int[] { R.id.dropdown_textview,
						R.id.dropdown_delete });
		ListView listView = new ListView(getActivity());
		listView.setAdapter(accountAdapter);
		// 为popwindow设置弹出大小
		dropdownPopup = new PopupWindow(listView, usernameEditText.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// The popup takes the box's width at call time, is focusable, and closes on touches
		// outside it.
		dropdownPopup.setFocusable(true);
		dropdownPopup.setOutsideTouchable(true);
		dropdownPopup.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.white));
		// Clearing the field on each dismissal is what lets onRefresh and the delete handler tell
		// an open popup from a closed one by a null check.
		dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dropdownPopup = null;
			}
		});
	}

	@Override
	protected final void onConfirm() {
		// Runs the base confirm, then finishes the stage with true.
		super.onConfirm();
		finishStage(true);
	}

	/**
	 * Any type other than "garnetix" shows the guest icon.
	 */
	private void updateUserLogo(String accountType) {
		if (accountType.equals("garnetix")) {
			userLogoView.setBackgroundResource(R.drawable.garnetix_icon_s);
		} else {
			userLogoView.setBackgroundResource(R.drawable.guest_icon_red);
		}
	}

	/**
	 * Login request for a stored guest account; keeps the stage to reach its store, activity,
	 * finishStage and showError.
	 */
	static final class StoredGuestLogin extends LoginRequest {
	    StoredGuestLogin(TouristLoginStage stage, String username,
	                        String password) {
	        super(username, password);
	        this.stage = stage;
	    }

	    private final TouristLoginStage stage;

	    @Override
	    protected final void onLoginSuccess(final String username,
	                                        final String password, final String userId,
	                                        final String displayName, final String loginToken,
	                                        final String userType, final String extraData) {
	        GarnetixController.getInstance()
	                .requestDismissProgress();
	        GarnetixController
	                .getInstance()
	                .bindAccount(username, password, userId, displayName,
	                        loginToken, userType, extraData);
	        // On success the account is bound and its credentials saved, "GUEST_LOGIN" is stored as
	        // the last login type and auto-login is turned off.
	        GarnetixController.getInstance().setLastLoginType(
	                "GUEST_LOGIN");
	        GarnetixController.getInstance().saveTouristLogin(
	                userId, loginToken);
	        GarnetixController.getInstance().setAutoLogin(false);
	        // The account row is saved through runOnMainThread with the current time in
	        // milliseconds and a final argument of 1.
	        GarnetixController.getInstance().runOnMainThread(
	                new Runnable() {
	                    @Override
	                    public void run() {
	                        long currentTime = System
	                                .currentTimeMillis();
	                        stage.accountStore.saveUser(username,
	                                password, userId, displayName,
	                                loginToken, userType,
	                                currentTime, 1);
	                    }
	                });
	        // Finishes with false, unlike the return button, which passes true.
	        stage.finishStage(false);
	    }

	    @Override
	    protected final void onLoginFailed(final int errorCode,
	                                       String errorCodeString) {
	        // Dismisses the progress dialog opened by the login button before reporting the
	        // failure.
	        GarnetixController.getInstance()
	                .requestDismissProgress();


	        // 500毫秒后，错误码为-104时返回Movga登录
	        GarnetixController.getInstance()
	                .runOnMainThreadDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                        // Error code -104 sends the user back to the Garnetix login 500 ms later. The
	                        // error is shown at once for every code.
	                        if (errorCode == -104) {
	                            ((OriginalLoginActivity) stage
	                                    .getActivity()).showGarnetixLogin();
	                        }
	                    }
	                }, 500L);
	        stage.showError(errorCodeString);
	    }
	}

	/**
	 * Click listener bound to one platform name; it hands the name to the host activity in a
	 * Bundle under "tpName", the key UpgradeRemindingStage also reads.
	 */
	static final class ThirdPlatformIconListener implements View.OnClickListener {
	    private TouristLoginStage stage;
	    private String tpName;

	    ThirdPlatformIconListener(TouristLoginStage stage, String tpName) {
	        this.stage = stage;
	        this.tpName = tpName;
	    }

	    @Override
	    public void onClick(View v) {
	        Bundle bundle = new Bundle();
	        bundle.putString("tpName", tpName);
	        ((OriginalLoginActivity) stage.getActivity())
	                .showThirdPlatformLogin(bundle);
	    }
	}
}
