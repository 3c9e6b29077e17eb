package com.alvaza.core.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge abstract base class.
 */
public abstract class Bridge {

	/**
	 * Bridge function name.
	 * 
	 * 브리지 함수 이름
	 */
	public String mFunctionName;

	/**
	 * 웹뷰.
	 *
	 * @Deprecated 사용하지 않습니다.
	 */
	@Deprecated
	private WebView _mWebView;

	/**
	 * 웹뷰.
	 */
	private WebviewAdapter mWebView;

	/**
	 * Bridge Manager.
	 * 
	 * 브리지 매니저.
	 */
	private IBrideManager mIBrideManager;

	/**
	 * Default constructor.
	 */
	public Bridge() {

	}

	/**
	 * Constructor.
	 *
	 * @param functionName
	 *            bridge function name.
	 */
	public Bridge(String functionName) {
		mFunctionName = functionName;
	}

	/**
	 * 브리지를 초기화 합니다.
	 *
	 * @param functionName
	 * 			 함수 이름 값
	 * @param bridgeManager
	 * 			브릿지 매니저
	 * @Deprecated 사용하지 않습니다.
	 */
	@Deprecated
	public final void init(String functionName, WebView webView, IBrideManager bridgeManager) {
		mFunctionName = functionName;
		mIBrideManager = bridgeManager;
		_mWebView = webView;
		initialize(webView, bridgeManager);
	}

	/**
	 * 브리지를 초기화 합니다.
	 *
	 * @param functionName
	 * 		   함수 이름 값
	 * @param bridgeManager
	 *     브릿지 매니저
	 */
	public final void init(String functionName, WebviewAdapter webView, IBrideManager bridgeManager) {
		mFunctionName = functionName;
		mIBrideManager = bridgeManager;
		mWebView = webView;
		initialize(webView, bridgeManager);
	}

	/**
	 * 초기화 함수
	 *
	 * @Deprecated 사용하지 않습니다.
	 *
	 * @param webview
	 *            the WebView instance
	 * @param manager
	 *            the KempManager instance
	 */
	@Deprecated
	public void initialize(WebView webview, IBrideManager manager) {
	}

	/**
	 * 초기화 함수
	 *
	 * @param webview
	 * 		   the WebView instance
	 * @param manager
	 * 	   the KempManager instance
	 */
	public void initialize(WebviewAdapter webview, IBrideManager manager) {
	}

	/**
	 * bridge function name.
	 *
	 * @param functionName
	 *            function name.
	 */
	public final void setFunctionName(String functionName) {
		mFunctionName = functionName;
	}

	/**
	 * bridge function.
	 * 
	 * @return bridge function name.
	 */
	public final String getFunctionName() {
		return mFunctionName;
	}

	/**
	 * 엑티비티 얻어오기
	 * 
	 * @return 엑티비티
	 */
	public final Activity getActivity() {
		return mIBrideManager.getActivity();
	}

	/**
	 * 브릿지 매니저 얻어오기
	 * 
	 * @return BrideManager
	 */
	public final IBrideManager getManager() {
		return mIBrideManager;
	}

	/**
	 * 웹뷰 얻어오기
	 * 
	 * @return 해당 웹뷰
	 * @Deprecated 사용하지 않습니다.
	 */
	@Deprecated
	public final WebView getWebView() {
		return _mWebView;
	}

	/**
	 * 웹뷰 얻어오기
	 *
	 * @return 해당 웹뷰
	 */
	public final WebviewAdapter getKempWebView() {
		return mWebView;
	}

	/**
	 * 자바 스크립트로 부터 온 메시지를 브릿지에서 처리하기 위한 함수
	 * 
	 * @param functionName
	 *            브릿지 이름
	 * @param param
	 *            메지시
	 * @param callback
	 *            콜백 완료시 브리지가 실행이 된다.
	 * @return 에러가 없이 처리시 true 리턴
	 */
	public boolean jsToNative(String functionName, String param, BridgeCallback callback)
			throws JSONException {
		JSONObject args = new JSONObject(param);
		return jsToNative(functionName, args, callback);
	}

	/**
	 * 자바 스크립트로 부터 온 메시지를 브릿지에서 처리하기 위한 함수
	 * 
	 * @param functionName
	 *            브릿지 이름
	 * @param args
	 *            메지시
	 * @param callback
	 *            콜백 완료시 브리지가 실행이 된다.
	 * @return 에러가 없이 처리시 true 리턴
	 */
	public boolean jsToNative(String functionName, JSONObject args, BridgeCallback callback)
			throws JSONException {
		return false;
	}

	/**
	 * 자바 스크립트로 부터 온 메시지를 브릿지에서 처리하기 위한 함수
	 * 
	 * @param param
	 *            메지시
	 * @return 에러가 없이 처리시 true 리턴
	 * @see #jsToNative(String, String, BridgeCallback)
	 */
	public boolean jsToNative(JSONObject param) throws JSONException {
		return false;
	}

	/**
	 * 항상 떠있어야하는 브릿지 여부
	 * 
	 * @return true 이면 항상 떠있어야 한다. false 면 플러그인이 필요하면 만들어서 사용한다.
	 */
	public boolean isFixedBridge() {
		return false;
	}

	/**
	 *  라이프 사이클 브릿지 여부
	 * 
	 * @return true 이면 라이프 사이클을 칠 수 있어야 한다. false 면 플러그인이 필요하면 만들어서 사용한다.
	 */
	public boolean needLifeCycleBridge() {
		return false;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onDestroy() {
	}
	
	/**
	 * Save its state.
	 */
	public Bundle onSaveInstanceState() {
		return null;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) throws JSONException {
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
	}
	
	/**
	 * Request permissions.
	 */
	public void requestPermissions(int requestCode) {
	}

	public boolean hasPermisssion() {
		return true;
	}
	
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
	}
	
}
