package com.alvaza.core.hybrid;

import io.reactivex.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class BridgeCallback.
 * 
 *         (javaScript로 부터 콜백을 내려받은 경우에 그 콜백을 브릿지와 연결해줌)
 */
public class BridgeCallback {
	private static final String TAG = "BridgeCallback";

	/**
	 * 콜백 이름.
	 */
	private String mCallbackFunctionName;

	/**
	 * 결과 전달 옵저버.
	 */
	private Observer mObserver;

	/**
	 * Private constructor for default constructor.
	 */
	@SuppressWarnings("unused")
	private BridgeCallback() {
	}

	/**
	 * Constructor.
	 * 
	 * @param param
	 *            JSON parameter holding the callback function name
	 */
	public BridgeCallback(String param, Observer observer) {
		mObserver = observer;
		if (param != null)
			try {
				JSONObject args = new JSONObject(param);
				if (args.has("callback")) {
					mCallbackFunctionName = args.getString("callback");
				}
			} catch (JSONException e) {
				error(e.getMessage());
			} catch (Exception e) {
				error(e.getMessage());
			}
	}

	/**
	 * 결과 메시지 전송 콜백
	 * 
	 * @param status
	 *            결과 값
	 */
	public void sendResult(BridgeResult status) {
		if (mObserver != null) {
			if (mCallbackFunctionName != null) {
				status.setCallbackName(mCallbackFunctionName);
			}
			mObserver.onNext(status);
		}
	}

	/**
	 * 성공 메시지 전송 콜백
	 * 
	 * @param message
	 *            JSONObject
	 */
	public void success(JSONObject message) {
		if (message.has(BridgeResult.RESULT_CODE)) {
			sendResult(new BridgeResult(BridgeResult.Status.OK, message));
		} else if (message.has(BridgeResult.RESULT_AUTHKEY)) {
			sendResult(new BridgeResult(BridgeResult.Status.OK, message));
		} else {
			sendResult(new BridgeResult(BridgeResult.Status.OK, makeJsonObjectResult(0, message)));
		}
	}

	/**
	 * 성공 메시지 전송 콜백
	 * 
	 * @param message
	 *            String
	 */
	public void success(String message) {
		sendResult(new BridgeResult(BridgeResult.Status.OK, makeJsonObjectResult(0, message)));
	}

	/**
	 * 성공 메시지 전송 콜백
	 * 
	 * @param message
	 *            JSONArray
	 */
	public void success(JSONArray message) {
		sendResult(new BridgeResult(BridgeResult.Status.OK, makeJsonObjectResult(0, message)));
	}

	/**
	 * 성공 메시지 전송 콜백
	 * 
	 * @param message
	 *            Integer
	 */
	public void success(int message) {
		sendResult(new BridgeResult(BridgeResult.Status.OK, makeJsonObjectResult(0, message)));
	}

	/**
	 * 성공 메시지 전송 콜백
	 */
	public void success() {
		sendResult(new BridgeResult(BridgeResult.Status.OK, makeJsonObjectResult(0, "OK")));
	}

	/**
	 * 에러 메시지 전송 콜백
	 * 
	 * @param message
	 *            에러값
	 */
	public void error(JSONObject message) {
		if (message.has(BridgeResult.RESULT_CODE)) {
			sendResult(new BridgeResult(BridgeResult.Status.ERROR, message));
		} else {
			sendResult(new BridgeResult(BridgeResult.Status.ERROR, makeJsonObjectResult(-1, message)));
		}
	}

	/**
	 * 에러 메시지 전송 콜백
	 * 
	 * @param message
	 *            에러값
	 */
	public void error(String message) {
		sendResult(new BridgeResult(BridgeResult.Status.ERROR, makeJsonObjectResult(-1, message)));
	}

	/**
	 * 에러 메시지 전송 콜백
	 * 
	 * @param message
	 *            에러값
	 */
	public void error(int message) {
		sendResult(new BridgeResult(BridgeResult.Status.ERROR, makeJsonObjectResult(-1, message)));
	}

	/**
	 * 콜백 함수 이름 얻기
	 * 
	 * @return 콜백 함수 이름
	 */
	public String getCallbackFunctionName() {
		return mCallbackFunctionName;
	}

	/**
	 * Helper function to build the result object for callbacks.
	 * 
	 * @param code
	 *            결과 코드
	 * @param result
	 *            결과메시지
	 * @return 콜백 메시지.
	 */
	private JSONObject makeJsonObjectResult(int code, Object result) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(BridgeResult.RESULT_CODE, code);
			obj.put(BridgeResult.RESULT, result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
