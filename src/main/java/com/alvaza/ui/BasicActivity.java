/*
 * Base screen for the hybrid container. onCreate builds the client engine, the white-label engine
 * and a back-press helper. initBridge registers bridge classes with the bridge manager under
 * string keys, and initView wires the floating action menu only when PackageHelper.isUseMenu() is
 * true. initView must run after a layout holding the menu views is set, and initBridge after
 * onCreate, because it uses mClientEngine. The drag button, the menu overlay and the menu key
 * share dragButtonPressedTime, so presses within 500 ms of the last open or close are ignored. The
 * back key closes the menu, then the dialog, then asks the bridges and the engine, and otherwise
 * finishes.
 */
package com.alvaza.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.alvaza.core.AppData;
import com.alvaza.core.common.KempLog;
import com.alvaza.core.http.model.WhiteLabeling;
import com.alvaza.core.hybrid.BridgeManager;
import com.alvaza.core.hybrid.kemp.KempActivity;
import com.alvaza.core.hybrid.kemp.KempBridgeList;
import com.alvaza.ui.WhiteLabel.WhitelabelEngine;
import com.alvaza.ui.bridges.STT.STTStart;
import com.alvaza.ui.bridges.WhiteLabel.WhiteLabelBridge;
import com.alvaza.ui.bridges.fingerprint.FingerprintSigninBridge;
import com.alvaza.ui.bridges.http.LoginBridge;
import com.alvaza.ui.bridges.logout.LogoutBridge;
import com.alvaza.ui.bridges.network.NetworkStateBridge;
import com.alvaza.ui.bridges.notification.NotificationControlBridge;
import com.alvaza.ui.bridges.notification.NotificationReturnBridge;
import com.alvaza.ui.bridges.onAppClicked.OnAppClicked;
import com.alvaza.ui.bridges.popupUrl.PopupUrlBridge;
import com.alvaza.ui.bridges.scanQRCode.ScanQRCodeBridge;
import com.alvaza.ui.bridges.splash.SplashBridge;
import com.alvaza.ui.client.ClientEngine;
import com.alvaza.ui.client.ClientFactory;
import com.alvaza.ui.common.BackPressCloseHandler;
import com.alvaza.ui.common.ConfirmDialog;
import com.alvaza.ui.common.PackageHelper;
import com.alvaza.ui.common.SettingDialog;
import com.alvaza.ui.common.StaticCode;
import com.alvaza.ui.layout.DragFloatingActionButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick routes clicks by view id to four cases: my info, the drag button, the menu overlay and
 * settings; any other id does nothing.
 */
public class BasicActivity extends KempActivity implements View.OnClickListener {
	protected ConfirmDialog mConfirmDialog;

	protected FloatingActionButton mFloatingActionButtonMam;
	protected FloatingActionMenu mFloatingActionMenu;
	protected FloatingActionButton mFloatingActionButtonMyInfo;
	protected FloatingActionButton mFloatingActionButtonSettings;
	protected LinearLayout mMenuSettingLayer;
	protected DragFloatingActionButton mFloatingActionButtonDrag;
	protected View mMenuView;
	/**
	 * Milliseconds timestamp of the last menu open or close from the drag button, the overlay or
	 * the menu key. Starting at 0 lets the first press pass, since the current time minus 0 is far
	 * above 500.
	 */
	public long dragButtonPressedTime = 0;
	/**
	 * Debounce window in milliseconds, compared against the time since dragButtonPressedTime.
	 */
	public static final long DRAG_BUTTON_INTERVAL_TIME = 500;

	//Engines
	public ClientEngine mClientEngine;
	public WhitelabelEngine mWhiteLabelEngine;

	//Others
	public BridgeManager mBridgeManager;
	public SplashBridge mSplashBridge;

	public BackPressCloseHandler backPressCloseHandler;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KempLog.d(TAG, "onCreate()");

		ClientFactory clientFactory = new ClientFactory();
		// onActivityResult and the back key both delegate to this engine, so it must be set before
		// either can run.
		mClientEngine = clientFactory.getEngine(this);
		mWhiteLabelEngine = new WhitelabelEngine(this);

		backPressCloseHandler = new BackPressCloseHandler(this);
	}

	/**
	 * When the menu is disabled, none of the menu fields are assigned and stay null, which is why
	 * the other menu methods check for null.
	 */
	protected void initView(){
		if(PackageHelper.isUseMenu()) {
			mFloatingActionMenu = (FloatingActionMenu) findViewById(R.id.floating_action_menu);
			mFloatingActionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
				@Override
				public void onMenuToggle(boolean opened) {
					// Closing the menu by any route shows the drag button again and hides the
					// overlay, undoing the drag-button click path that hid the button.
					if (!opened) {
						if (mFloatingActionButtonDrag != null) {
							mFloatingActionButtonDrag.setVisibility(View.VISIBLE);
						}
						hideMenuView();
					}
				}
			});

			mFloatingActionButtonMam = (FloatingActionButton) findViewById(R.id.floating_action_menu_mam);
			mFloatingActionButtonMyInfo = (FloatingActionButton) findViewById(R.id.floating_action_menu_my_info);
			mMenuSettingLayer = (LinearLayout) findViewById(R.id.menu_settings_layer);
			mFloatingActionButtonSettings = (FloatingActionButton) findViewById(R.id.floating_action_menu_settings);
			mFloatingActionButtonDrag = (DragFloatingActionButton) findViewById(R.id.floating_action_menu_drag);
			mMenuView = findViewById(R.id.menu_layout);

			// The overlay starts non-clickable so it does not take touches until showMenuView
			// turns it on.
			mMenuView.setClickable(false);

			setFloatingBtn();
		}
	}

	/**
	 * Styles the menu from white-label data and returns early when no version is present. The menu
	 * fields are used without null checks, so this must run only after initView has found them.
	 */
	public void setFloatingBtn(){


		WhiteLabeling WhiteLabel = mWhiteLabelEngine.getWhiteLabelData(this);


		// WhiteLabeling not found....
		if(WhiteLabel.getValue().getVersion() == null)
			return;

		// The normal color is the parsed theme color. The pressed and ripple color is that color
		// passed through colorLuminance with -0.2f. When the color string is empty-like, both are
		// 0 and never applied, so the buttons keep their layout colors.
		int themeColor_nor = mWhiteLabelEngine.isNullString(WhiteLabel.getValue().getColor()) ? 0 : Color.parseColor(WhiteLabel.getValue().getColor());
		int themeColor_sel = mWhiteLabelEngine.isNullString(WhiteLabel.getValue().getColor()) ? 0 : WhitelabelEngine.colorLuminance(WhiteLabel.getValue().getColor(), -0.2f);

		if(mFloatingActionButtonDrag != null){
			if(!mWhiteLabelEngine.isNullString(WhiteLabel.getValue().getColor())) {
				mFloatingActionButtonDrag.setColorNormal(themeColor_nor);
				mFloatingActionButtonDrag.setColorPressed(themeColor_sel);
				mFloatingActionButtonDrag.setColorRipple(themeColor_sel);
			}

			// The same showMenuButton flag also controls ll_settings below.
			mFloatingActionButtonDrag.setVisibility(WhiteLabel.getValue().getMenu().getShowMenuButton()?View.VISIBLE:View.GONE);
		}

		if(!mWhiteLabelEngine.isNullString(WhiteLabel.getValue().getColor())) {
			mFloatingActionMenu.setMenuButtonColorNormal(themeColor_nor);
			mFloatingActionMenu.setMenuButtonColorPressed(themeColor_sel);
			mFloatingActionMenu.setMenuButtonColorRipple(themeColor_sel);

			mFloatingActionButtonMam.setColorNormal(themeColor_nor);
			mFloatingActionButtonMam.setColorPressed(themeColor_sel);
			mFloatingActionButtonMam.setColorRipple(themeColor_sel);

			mFloatingActionButtonMyInfo.setColorNormal(themeColor_nor);
			mFloatingActionButtonMyInfo.setColorPressed(themeColor_sel);
			mFloatingActionButtonMyInfo.setColorRipple(themeColor_sel);

			mFloatingActionButtonSettings.setColorNormal(themeColor_nor);
			mFloatingActionButtonSettings.setColorPressed(themeColor_sel);
			mFloatingActionButtonSettings.setColorRipple(themeColor_sel);
		}

		// Each menu entry is shown or removed (GONE) by its own white-label menu flag.
		mFloatingActionButtonMam.setVisibility(WhiteLabel.getValue().getMenu().getHome()?View.VISIBLE:View.GONE);
		mFloatingActionButtonMyInfo.setVisibility(WhiteLabel.getValue().getMenu().getMyInfo()?View.VISIBLE:View.GONE);
		mMenuSettingLayer.setVisibility(WhiteLabel.getValue().getMenu().getSetting()?View.VISIBLE:View.GONE);

		LinearLayout ll_settings = (LinearLayout) findViewById(R.id.ll_settings);
		ll_settings.setVisibility(WhiteLabel.getValue().getMenu().getShowMenuButton()?View.VISIBLE:View.GONE);



		mFloatingActionMenu.setDrawingCacheBackgroundColor(Color.DKGRAY);

	}

	/**
	 * For each bridge, PackageHelper.getActiveClass looks up a class by name suffix, and a null
	 * result falls back to the built-in default before registering it under its key. Splash and
	 * white-label are registered as instances instead of classes. Every registration shares one
	 * try, so an exception stops all later registrations and is only printed.
	 */
	public void initBridge(){
		mBridgeManager = mClientEngine.initBridgeManager(this);
		try {
			// 카메라 스캐너 등러.
			Class<?> cameraClass = PackageHelper
					.getActiveClass(
							this.getApplicationContext(),
							".ScanQRCodeBridge", 0);

			if (cameraClass == null)
				cameraClass = ScanQRCodeBridge.class;
			mBridgeManager.addBrideClass(cameraClass,
					KempBridgeList.KEMP_CAMERA_SCAN_QRCODE);


			Class<?> EnableKaonBizMenuBridge = PackageHelper
					.getActiveClass(
							this.getApplicationContext(),
							".EnableKaonBizMenuBridge", 0);

			if (EnableKaonBizMenuBridge == null)
				EnableKaonBizMenuBridge = com.alvaza.ui.bridges.enableKaonBizMenu.EnableKaonBizMenuBridge.class;
			mBridgeManager.addBrideClass(EnableKaonBizMenuBridge,
					KempBridgeList.KEMP_SETTING_FLOATING_MENU);


			Class<?> loginClass = PackageHelper
					.getActiveClass(
							this.getApplicationContext(),
							".LoginBridge", 0);
			if (loginClass == null)
				loginClass = LoginBridge.class;
			mBridgeManager.addBrideClass(loginClass,
					KempBridgeList.KEMP_CONTAINER_USER_LOGIN);

			Class<?> logoutClass = PackageHelper
					.getActiveClass(
							this.getApplicationContext(),
							".LogoutBridge", 0);
			if (logoutClass == null)
				logoutClass = LogoutBridge.class;
			mBridgeManager.addBrideClass(logoutClass,
					KempBridgeList.KEMP_CONTAINER_USER_LOGOUT);

			Class<?> OpenGoogleDocsBridge = PackageHelper
					.getActiveClass(
							this.getApplicationContext(),
							".OpenGoogleDocsBridge", 0);
			if (OpenGoogleDocsBridge == null)
				OpenGoogleDocsBridge = com.alvaza.ui.bridges.openGoogleDocs.OpenGoogleDocsBridge.class;
			mBridgeManager.addBrideClass(OpenGoogleDocsBridge,
					KempBridgeList.KEMP_CONTAINER_GOOGLEDOCS_OPEN);


			Class<?> OpenHwpBridge = PackageHelper
					.getActiveClass(
							this.getApplicationContext(),
							".OpenHwpBridge", 0);
			if (OpenHwpBridge == null)
				OpenHwpBridge = com.alvaza.ui.bridges.openHwp.OpenHwpBridge.class;
			mBridgeManager.addBrideClass(OpenHwpBridge,
					KempBridgeList.KEMP_CONTAINER_HWP_OPEN);

			// 스플래시 창 제어.
			mSplashBridge = new SplashBridge();
			// The same splash instance is also kept in mSplashBridge.
			mBridgeManager.addBride(mSplashBridge,
					KempBridgeList.KEMP_CONTAINER_SPLASH);

			// 화이트라벨링 B/E 연동
			WhiteLabelBridge whiteLabelBridge = new WhiteLabelBridge();
			mBridgeManager.addBride(whiteLabelBridge,
					KempBridgeList.KEMP_SETTING_WHITELABELING);

			// open Url in popup webview
			Class<?> popupUrl = PackageHelper.getActiveClass(
					this.getApplicationContext(), ".PopupUrlBridge", 0);
			if (popupUrl == null)
				popupUrl = PopupUrlBridge.class;
			mBridgeManager.addBrideClass(popupUrl,
					KempBridgeList.KEMP_CONTAINER_WEBVIEW_NEW);

			Class<?> notiClass = PackageHelper.getActiveClass(
					this.getApplicationContext(), ".NotificationControlBridge", 0);
			if (notiClass == null) {
				notiClass = NotificationControlBridge.class;
			}
			// This and the following bridges use string-literal keys rather than KempBridgeList
			// constants.
			mBridgeManager.addBrideClass(notiClass, "notificationControl");

			Class<?> returnClass = PackageHelper.getActiveClass(
					this.getApplicationContext(), ".NotificationReturnBridge", 0);
			if (returnClass == null) {
				returnClass = NotificationReturnBridge.class;
			}

			mBridgeManager.addBrideClass(returnClass, "notificationReturn");

			// 생체인증 연동 클래스

			Class<?> finClass = PackageHelper.getActiveClass(
					this.getApplicationContext(), ".FingerprintSigninBridge", 0);

			if (finClass == null) {
				finClass = FingerprintSigninBridge.class;
			}
			mBridgeManager.addBrideClass(finClass, "signin");

			// 네트워크 연동 클래스

			Class<?> networkClass = PackageHelper.getActiveClass(
					this.getApplicationContext(), ".NetworkStateBridge", 0);

			if (networkClass == null) {
				networkClass = NetworkStateBridge.class;
			}
			mBridgeManager.addBrideClass(networkClass, "networkCheck");

			Class<?> sttStartClass = PackageHelper.getActiveClass(
					this.getApplicationContext(), ".STTStart", 0);
			if (sttStartClass == null) {
				sttStartClass = STTStart.class;
			}
			// The speech result for this bridge comes back through onActivityResult with request
			// code 21001.
			mBridgeManager.addBrideClass(sttStartClass, "STTStart");

			Class<?> appClickedClass = PackageHelper.getActiveClass(
					this.getApplicationContext(), ".OnAppClicked", 0);
			if (appClickedClass == null) {
				appClickedClass = OnAppClicked.class;
			}
			mBridgeManager.addBrideClass(appClickedClass, KempBridgeList.KEMP_CONTAINER_SERVICEAPP_OPEN);



		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}


	/**
	 * Closes the menu with animation only if it is open, but hides the overlay in every case.
	 */
	protected void hideMenu() {
		if(PackageHelper.isUseMenu()) {
			if (mFloatingActionMenu != null) {
				if (mFloatingActionMenu.isOpened()) {
					mFloatingActionMenu.close(true);
				}
			}
			hideMenuView();
		}
	}

	protected void hideMenuView(){
		if(PackageHelper.isUseMenu()) {
			if (mMenuView != null) {
				// Clears any listener on the overlay's view animator before hiding it, so a
				// callback set elsewhere does not fire for this hide.
				mMenuView.animate().setListener(null);

				mMenuView.setClickable(false);
				mMenuView.setVisibility(View.GONE);
			}
		}
	}

	protected void showMenuView(){
		if(PackageHelper.isUseMenu()) {
			if (mMenuView != null) {
				// Making the overlay clickable lets a tap on it reach the menu_layout branch of
				// onClick, which closes the menu.
				mMenuView.setClickable(true);
				mMenuView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void showMenu() {
		if(PackageHelper.isUseMenu()) {
			if (mFloatingActionMenu != null) {
				mFloatingActionMenu.open(true);
			}
			showMenuView();
		}
	}

	@Override
	public void onClick(View v) {
		if(PackageHelper.isUseMenu()) {
			int i = v.getId();
			if (i == R.id.floating_action_menu_my_info) {
				hideMenu();

				Intent mScrollViewMenuAdapter = new Intent(this, MyInfoActivity.class);

				// If the user model is null, nothing opens. If any of the four keys is missing,
				// getString throws, the exception is printed and the activity is not started.
				JSONObject userModel = AppData.getInstance().getUserModelJson();
				if (userModel != null) {
					try {
						mScrollViewMenuAdapter.putExtra("uid", userModel.getString("userID"));
						mScrollViewMenuAdapter.putExtra("un", userModel.getString("name"));
						mScrollViewMenuAdapter.putExtra("gn", userModel.getString("groupName"));
						mScrollViewMenuAdapter.putExtra("mail", userModel.getString("email"));

						startActivityForResult(mScrollViewMenuAdapter, StaticCode.REQUESTID_MYINFO);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (i == R.id.floating_action_menu_drag) {
				// Example: with a last press at 10,000 ms and now at 10,300, the interval of 300
				// is below 500 and the click is ignored. At 10,600 the interval of 600 passes.
				long tempTime = System.currentTimeMillis();
				long intervalTime = tempTime - dragButtonPressedTime;

				/* when dragging...  */
				if (DRAG_BUTTON_INTERVAL_TIME > intervalTime) {
					return;
				}

				// The drag button is hidden while the menu is open; the menu toggle listener shows
				// it again on close.
				v.setVisibility(View.GONE);
				showMenu();

				// The time is read again after showMenu, so the window starts after the menu
				// opens.
				dragButtonPressedTime = System.currentTimeMillis();
			} else if (i == R.id.menu_layout) {
				// The overlay uses the same debounce, so a tap right after opening cannot close
				// the menu at once.
				long tempTime = System.currentTimeMillis();
				long intervalTime = tempTime - dragButtonPressedTime;

				/* when dragging... */
				if (DRAG_BUTTON_INTERVAL_TIME > intervalTime) {
					return;
				}

				hideMenu();

				dragButtonPressedTime = System.currentTimeMillis();
			} else if (i == R.id.floating_action_menu_settings) {

				// The dialog opens before the menu is hidden; both happen in the same click.
				startDevSetting();
				hideMenu();
			}
		}
	}

	protected void startDevSetting() {
		// Stored in mConfirmDialog so the back key can hide it.
		mConfirmDialog = new SettingDialog(BasicActivity.this
				, StaticCode.CONFIRM_SETTINGS,
				this);
		mConfirmDialog.show();
		mConfirmDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

						// 설정화면이 나올 때는 기존 URL이 Null 이었는지 확인.
						if (AppData.getInstance().getHomeURL() == null) {
							// Cancelling with no home URL set leaves nothing to show, so the
							// activity closes.
							finish();
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The menu is closed on every pause, and the drag button position is saved here and
		// restored in onResume.
		hideMenu();
		if(PackageHelper.isUseMenu()) {
			if (mFloatingActionButtonDrag != null)
				mFloatingActionButtonDrag.savePosition();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(PackageHelper.isUseMenu()) {
			if (mFloatingActionButtonDrag != null)
				mFloatingActionButtonDrag.restorePosition();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The engine sees every result first. Only request code 21001 is also handed to STTStart,
		// with null when no data came back.
		mClientEngine.onActivityResult(requestCode, resultCode, data);

		// speech recognition result
		if(requestCode == 21001) {
			if(data == null) {
				STTStart.callback(null);
			} else {
				ArrayList<String> results = data.getStringArrayListExtra(
						RecognizerIntent.EXTRA_RESULTS);
				STTStart.callback(results);
			}
		}
	}

	/**
	 * For the menu and the dialog, returning false without calling super consumes the key: the
	 * event is not passed on.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// when pressed...
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			// when press BACK key...
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

				// hide menus of the Menuview....
				if (mFloatingActionMenu != null && mFloatingActionMenu.isOpened()) {
					hideMenu();
					return false;
				}

				// dismiss confirm dialog
				if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
					mConfirmDialog.hide();
					return false;
				}

				// check using back key for Bridge...
				if (useBackBridge()){
					return true;

				// is engine back button used?
				}else if (mClientEngine.onBackPressed()) {
					return true;
				}

				// go beyond...
				finish();
				return false;
			}
			else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU && PackageHelper.isUseMenu()){
				// menu key opens the menu only below Android 5.0
				if (Build.VERSION.SDK_INT < 21) {

					long tempTime = System.currentTimeMillis();
					long intervalTime = tempTime - dragButtonPressedTime;

					/* when dragging... */
					if (DRAG_BUTTON_INTERVAL_TIME > intervalTime) {
						return true;
					}
					if (mFloatingActionButtonDrag != null)
						mFloatingActionButtonDrag.setVisibility(View.GONE);
					showMenu();

					dragButtonPressedTime = System.currentTimeMillis();
					return true;

				}
			}

		}


		// Any event not handled above is passed on to super.
		return super.dispatchKeyEvent(event);
	}
}
