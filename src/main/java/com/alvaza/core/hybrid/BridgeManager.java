package com.alvaza.core.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvaza.core.hybrid.kemp.KempBridgeList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class BridgeManager implements IBrideManager {

	/**
	 * Log tag.
	 */
	private static String TAG = "KEMP BridgeManager";

	/**
	 * Bridge list.
	 * 커넥숀 리스트
	 */
	private final LinkedHashMap<String, Bridge> mBridgeMap = new LinkedHashMap<String, Bridge>();

	/**
	 * 사용하는 브릿지 모음
	 */
	private final LinkedHashMap<String, Bridge> mUseBridgeMap = new LinkedHashMap<String, Bridge>();
	
	/**
	 * 함수 이름별 브릿지 클래스 목록
	 */
	private HashMap<String, Class> mBridgeClassList;


	/**
	 * Context.
	 * Activity안에서 Bridge manager가 사용하기 때문에 액티비티를 가져야 한다.
	 */
	private Activity mActivity;

	/**
	 * AndroidWebView.
	 */
	private WebviewAdapter mIKempWebview;

	/**
	 * Work thread pool.
	 * 쓰레드 풀
	 */
	protected ExecutorService mThreadPool;

	protected int mActivityResultRequestCode;

	protected PermissionMap mPermissionMap = new PermissionMap();


	PublishSubject mPublish; // 브릿지 결과 처리.

	private Bridge mActivityResultBridge; // startActivityForResult 브릿지 관리용

	/**
	 * Private for default constructor.
	 */
	@SuppressWarnings("unused")
	private BridgeManager() {
	}

	/**
	 * Constructor.
	 * 
	 * @param androidWebView
	 *            Webview object.
	 * @param context
	 *            Activity object.
	 * @param bridgeList
	 *            bridge name list.
	 */
	public BridgeManager(WebView androidWebView,
						 Activity context, KempBridgeList bridgeList) throws Exception {
		init(context, bridgeList);

		final WebView webView =  androidWebView;
		settings(new WebviewAdapter() {
			@Override
			public void loadUrl(String url) {
				webView.loadUrl(url);
			}

			@Override
			public void post(Runnable action) {
				webView.post(action);
			}

			@Override
			public void setUserAgentString(String string) {
				WebSettings settings = webView.getSettings();
				settings.setUserAgentString(string + settings.getUserAgentString()); // user agent 앞에 붙임
			}

			@Override
			public Object getWebview() {
				return webView;
			}

			@Override
			public void addJavascriptInterface(Object obj, String name) {
				webView.addJavascriptInterface(obj, name);
			}

			@Override
			public boolean canGoBack() {
				return webView.canGoBack();
			}

			@Override
			public void goBack() {
				webView.goBack();
			}


		});
	}

	/**
	 * @param androidWebView
	 * @param context
     * @throws Exception
     */
	public BridgeManager(WebviewAdapter androidWebView,
						 Activity context, KempBridgeList bridgeList) throws Exception {
		init(context, bridgeList);
		settings(androidWebView);
	}

	/**
	 *
	 * kemp 브릿지 관리자를 시작 한다.
	 *
	 * @param androidWebView
	 * 			aosp web view
	 * @param context
	 * 			context
	 * @throws Exception
     */
	public BridgeManager(WebView androidWebView,
						 Activity context) throws Exception {
		this(androidWebView, context, new KempBridgeList());
	}

	/**
	 * @param androidWebView
	 * @param context
     * @throws Exception
     */
	public BridgeManager(WebviewAdapter androidWebView,
						 Activity context) throws Exception {
		this(androidWebView, context, new KempBridgeList());
	}

	/**
	 * init BridgeManger
	 *
	 * @param activity context
	 * @param bridgeList bridge name list
	 * @throws Exception
     */
	private void init(Activity activity, KempBridgeList bridgeList) throws Exception {
		// context
		mActivity = activity;

		// add class list
		if(bridgeList != null) {
			mBridgeClassList =  bridgeList.getList();
		}else{
			mBridgeClassList = new HashMap<>();
		}


		// init publish.
		mPublish = PublishSubject.create();

		mPublish.subscribeOn(Schedulers.io()) // executor
				.observeOn(AndroidSchedulers.mainThread(), false, 100) // main thread
				.subscribe(new Consumer<BridgeResult>() { // 값 처리.
			@Override
			public void accept(BridgeResult o) throws Exception {
				onResultWebProcessor(o);
			}
		});
	}

	private void settings(WebviewAdapter webview){
		// web view
		mIKempWebview = webview;

		// set javascript interface
		mIKempWebview.addJavascriptInterface(new HybridBridge(), "Bridge");
		mIKempWebview.setUserAgentString("KEMP "); // user agent 셋팅
	}

	/**
	 * 웹쪽에 결과 값을 처리하는 부분
	 * 
	 * @param result
	 *            결과 값
	 */
	private void onResultWebProcessor(BridgeResult result) {
		boolean forceReturn = false;
		String callbackId = null;

		if(result.getStatus() == BridgeResult.Status.NO_RESULT.ordinal())
		{
			forceReturn = true;
		}

		if(result.getCallbackName() != null)
		{
			callbackId = result.getCallbackName();
		}

		// 콜백이 없거나 올바른 함수 이름이 아니면 처리하지 않는다.
		if (callbackId == null || !callbackId.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
			return;
		}

		// 작은따옴표 문자열 안에 들어가므로 이스케이프 처리
		String message = getMessage(result).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");

		final String result2 = "javascript:" + callbackId + "(" + "'" + message + "'"
				+ ")";

		Log.i(TAG,"result : " + result2);

		// on the original UI thread.
		mIKempWebview.post(new Runnable() {
			@Override
			public void run() {
				mIKempWebview.loadUrl(result2);
			}
		});
	}

	/**
	 * 메시지 포맷 수정
	 * 
	 * @param status
	 *            메시지 결과 값
	 * @return 포맷 수정된 메시지
	 */
	private static String getMessage(BridgeResult status) {
		StringBuilder sb = new StringBuilder();
		if (status.getMessageType() != BridgeResult.MESSAGE_TYPE_STRING) {
			sb.append(status.getMessage());
		} else {
			sb.append(status.getStrMessage());
		}

		return sb.toString();
	}

	/**
	 * <pre>
	 * java script에서 함수를 호출 하면서 네이티브 쪽에서 처리할 함수를
	 * 미리 정의해야 한다.
	 * 본 함수가 호출이 되려면, function에 네이티브에서 처리할 함수가 정의 되어 있어야 한다.
	 * 
	 * bridge function name.
	 * => 브릿지와 매핑할 function 이름
	 * bridge class name.
	 * => 브릿지 클래스 이름
	 * 네이티브 쪽에서 처리할 함수를 정의한다.
	 * 한번 만 정의해 놓으면 매번 메모리를 다시 할당을 받지 않기 위해서.
	 * </pre>
	 *
	 * @param bridgeClass
	 *            브릿지 클래스
	 * @param functionName
	 *            함수 이름
	 * @return 에러가 없이 등록하면 true 값을 반환한다.
	 * @throws Exception
	 */
	public boolean addBrideClass(Class bridgeClass, String functionName) throws Exception {
		if(mBridgeClassList.get(functionName) != null)
		{
			throw new Exception("function name is duplicated");
		}

		if (bridgeClass != null && !TextUtils.isEmpty(functionName)) {
			mBridgeClassList.put(functionName, bridgeClass);
			return true;
		}

		return false;
	}

	/**
	 * Add bridge function and bridge.
	 * 
	 * 브릿지 부분 연결.
	 * 
	 * @param bridge
	 *            bridge
	 * @param functionName
	 *            function name
	 * @return true(success), false(wrong param check it)
	 */
	public boolean addBride(Bridge bridge, String functionName) throws Exception {
		if(getBridge(functionName) != null)
		{
			throw new Exception("function name is duplicated");
		}

		if (bridge != null && !TextUtils.isEmpty(functionName)) {
			bridge.init(functionName, mIKempWebview, this);
			mBridgeMap.put(functionName, bridge);
			return true;
		}

		return false;
	}

	/**
	 *  함수 제거
	 * 
	 * @param bridge
	 *            브릿지
	 */
	public void removeBridge(Bridge bridge) {
		if (mBridgeMap.containsValue(bridge)) {
			mBridgeMap.remove(bridge.getFunctionName());
		} else {
			if(!TextUtils.isEmpty(bridge.getFunctionName())) {
				mBridgeMap.remove(bridge.getFunctionName());
			}
		}

		mBridgeClassList.remove(bridge.getFunctionName());
	}

	/**
	 * 함수 제거
	 * 
	 * @param functionName
	 *            함수 이름
	 */
	public void removeBridge(String functionName) {
		mBridgeMap.remove(functionName);
		mBridgeClassList.remove(functionName);
	}

	/**
	 * Calling to bridge from js
	 * 스크립트에서 브리지 호출하여 메세지 처리
	 * 
	 * @param functionName
	 *            식별자 값
	 * @param message
	 *            메시지
	 */
	private void toNative(String functionName, String message) {
		Bridge bridge = getExistBridge(functionName);
		if (bridge == null) {
			Log.e(TAG, functionName + " Bridge not found");
			BridgeCallback callback = new BridgeCallback(message, mPublish);
			callback.error(BridgeResult.StatusMessages[BridgeResult.Status.BRIDGE_NOT_FOUND_EXCEPTION.ordinal()]);
			return;
		}

		BridgeCallback callback = new BridgeCallback(message, mPublish);
		try {
			boolean ret = bridge.jsToNative(bridge.getFunctionName(), message, callback);
			// 처리하지 못한 호출은 INVALID_ACTION 전달
			if (!ret) {
				BridgeResult result = new BridgeResult(BridgeResult.Status.INVALID_ACTION);
				callback.sendResult(result);
			}

			// activity 라이프 사이클 브릿지 처리용
			if(bridge.needLifeCycleBridge())
			{
				final Bridge lifeCycleBridge = bridge;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mUseBridgeMap.put(lifeCycleBridge.getFunctionName(), lifeCycleBridge);
					}
				});
			}

		} catch (JSONException e) {
			BridgeResult result = new BridgeResult(BridgeResult.Status.JSON_EXCEPTION);
			callback.sendResult(result);

		} catch (Exception e) {
			Log.e(TAG, "Uncaught exception from bridge", e);
			callback.error(e.getMessage());
		}
	}

	/**
	 * Check whether bridge exist or not.
	 * 
	 * 해당 브릿지가 존재 하는지를 체크 해온다.
	 * 
	 * @param funcName
	 *            bridge function name.
	 * @return Exist bridge or not(null)
	 */
	private Bridge getExistBridge(String funcName) {

		Bridge bridge = mBridgeMap.get(funcName);

		// 하위 버전 브릿지 매핑 가져오기 처리용
		if(bridge == null && mBridgeClassList.get(funcName) == null)
		{
			bridge = mBridgeMap.get(KempBridgeList.KEMP_OLD_BRIDGE_LIST.get(funcName));
		}

		if (bridge == null) {

			if (mBridgeClassList == null) {
				bridge = null;
			} else {
				Class bridgeClass = mBridgeClassList.get(funcName);

				// 하위 버전 브릿지 매핑 가져오기 처리용
				if(bridgeClass == null)
				{
					String newBrigeName = KempBridgeList.KEMP_OLD_BRIDGE_LIST.get(funcName);
					bridgeClass = mBridgeClassList.get(newBrigeName);

					funcName = newBrigeName;
				}


				if (bridgeClass == null) {
					bridge = null;
				} else {
					// lazy로 추가
					try {
						Bridge bridgeNew = (Bridge) bridgeClass.newInstance();
						boolean exist = addBride(bridgeNew, funcName);
						if (exist) {
							Log.i(TAG, "FunctionName : " + bridgeNew.getFunctionName() + " BrideName : " + bridgeNew.getClass().getSimpleName());
							return bridgeNew;
						}
					}
					catch (InstantiationException e) {
						e.printStackTrace();
					}
					catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return bridge;
	}

	public Bridge getBridge(String funcName) {
		return mBridgeMap.get(funcName);
	}

	/**
	 * Activity lifecycle호출 되지 않는 고정된 브릿지 얻어오기
	 *
	 * @param funcName Bridge function name
	 * @return Null 이면 없는 경우 <br>
	 * 			Null 이아니면 고정된 브릿지
	 */
	@Override
	public Bridge getFixedBridge(String funcName) {
		Bridge bridge = mBridgeMap.get(funcName);
		if(bridge == null) {
			String newBrigeName = KempBridgeList.KEMP_OLD_BRIDGE_LIST.get(funcName);
			if (newBrigeName != null && !newBrigeName.isEmpty() && newBrigeName.trim().length() > 0) {
				bridge = mBridgeMap.get(newBrigeName);
			}
		}

		if(bridge != null && bridge.isFixedBridge())
		{
			return bridge;
		}else{
			return null;
		}
	}

	/**
	 * Activity lifecycle호출 되지 않는 고정된 브릿지 얻어오기
	 *
	 * @param status 고정된 브릿지 id값 ex: KEMP_LIST.CAMERA
	 * @return Null 이면 없는 경우 <br>
	 * 			Null 이아니면 고정된 브릿지
	 */
	public Bridge getFixedBridge(KempBridgeList.KEMP_LIST status)
	{
		return getFixedBridge(KempBridgeList.KEMP_LIST_FUNC_NAME[status.ordinal()]);
	}

	/**
	 * 등록된 브릿지 이름 리스트
	 * 
	 * @return 브릿지 이름 리스트
	 */
	public Set<String> getBridgeFuncName() {
		return mBridgeMap.keySet();
	}

	/**
	 * 브릿지 리턴
	 * 
	 * @return 브릿지 리스트
	 */
	public Collection<Bridge> getBridgeList() {
		return mBridgeMap.values();
	}

	/**
	 * clean-up thread.
	 */
	public void reset() {
		if (mThreadPool != null) {
			mThreadPool.shutdownNow();
		}
	}

	public void onPause() {
		for (Bridge bridge : mUseBridgeMap.values()) {
			if (bridge != null) {
				bridge.onPause();
			}
		}
	}

	public void onResume() {
		for (Bridge bridge : mUseBridgeMap.values()) {
			if (bridge != null) {
				bridge.onResume();
			}
		}
	}

	public void onStart() {
		for (Bridge bridge : mUseBridgeMap.values()) {
			if (bridge != null) {
				bridge.onStart();
			}
		}
	}

	public void onStop() {
		for (Bridge bridge : mUseBridgeMap.values()) {
			if (bridge != null) {
				bridge.onStop();
			}
		}
	}

	public void onDestroy() {
		reset();
		mPublish.onComplete();
		mPublish.unsubscribeOn(Schedulers.io());

		for (Bridge bridge : mUseBridgeMap.values()) {
			if (bridge != null) {
				bridge.onDestroy();
			}
		}
	}

	/**
	 * Handle an intent from outside the WebView.
	 */
	public void onNewIntent(Intent intent) {
		for (Bridge bridge : mUseBridgeMap.values()) {
			if (bridge != null) {
				bridge.onNewIntent(intent);
			}
		}
	}

	/**
	 * Save its state.
	 */
	public Bundle onSaveInstanceState() {
		Bundle state = new Bundle();
		for (Bridge bridge : mUseBridgeMap.values()) {
			if (bridge != null) {
				Bundle pluginState = bridge.onSaveInstanceState();
				if (pluginState != null) {
					state.putBundle(bridge.getFunctionName(), pluginState);
				}
			}
		}
		return state;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		for (Bridge bridge : mUseBridgeMap.values()) {
			if (bridge != null) {
				bridge.onConfigurationChanged(newConfig);
			}
		}
	}

	/**
	 * startActivityForResult를 요청한 브릿지에 결과를 전달한다.
	 *
	 * @param requestCode
	 * @param resultCode
     * @param intent
     * @return 결과를 전달했으면 true
     */
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		Bridge cb = mActivityResultBridge;
		if (cb != null && requestCode == mActivityResultRequestCode) {
			mActivityResultBridge = null;
			try {
				cb.onActivityResult(requestCode, resultCode, intent);
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}

		return false;
	}

	@Override
	public void startActivityForResult(Bridge bridge, Intent intent, int requestCode) {
		setActivityResultCallback(bridge);
		setActivityResultRequestCode(requestCode);
		try {
			mActivity.startActivityForResult(intent, requestCode);
		} catch (RuntimeException e) { // E.g.: ActivityNotFoundException
			mActivityResultBridge = null;
			throw e;
		}
	}

	/**
	 * 결과를 받을 브릿지를 설정한다.
	 * 이전에 대기 중인 브릿지가 있으면 취소 결과를 전달한다.
	 */
	private void setActivityResultCallback(Bridge plugin) {
		// Cancel any previously pending activity.
		if (mActivityResultBridge != null) {
			try {
				mActivityResultBridge.onActivityResult(mActivityResultRequestCode, 0, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		mActivityResultBridge = plugin;
	}

	private void setActivityResultRequestCode(int requestCode) {
		mActivityResultRequestCode = requestCode;
	}

	@Override
	public ExecutorService getThreadPool() {
		if (mThreadPool == null) {
			mThreadPool = Executors.newCachedThreadPool();
		}

		return mThreadPool;
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
		Pair<Bridge, Integer> callback = mPermissionMap.getAndRemoveCallback(requestCode);
		if (callback != null) {
			callback.first.onRequestPermissionResult(callback.second, permissions, grantResults);
		}
	}

	/**
	 * Request a single permission.
	 */
	@Override
	public void requestPermission(Bridge bridge, int requestCode, String permission) {
		String[] permissions = { permission };
		requestPermissions(bridge, requestCode, permissions);
	}

	/**
	 * Request permissions.
	 */
	@Override
	public void requestPermissions(Bridge bridge, int requestCode, String[] permissions) {
		int mappedRequestCode = mPermissionMap.registerCallback(bridge, requestCode);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getActivity().requestPermissions(permissions, mappedRequestCode);
		}
	}

	/**
	 * Call to get the permission state. 권한 획득 상태
	 */
	@Override
	public boolean hasPermission(String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int result = mActivity.checkSelfPermission(permission);
			return result == PackageManager.PERMISSION_GRANTED;
		} else {
			return true;
		}
	}

	private class HybridBridge {
		@JavascriptInterface
		@org.xwalk.core.JavascriptInterface
		public void jsToNative(String functionName, String message) {
			toNative(functionName, message);
		}
	}
}
