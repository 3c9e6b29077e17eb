/*
 * Reads an authKey from a push registration reply, saves it with AppConfig, and then forwards the
 * reply to the callback processor. Unlike the other processors here, it checks no result field:
 * the presence of authKey alone decides success. A null or keyless reply becomes
 * RESULT_OTHER_ERROR.
 */
package com.alvaza.core.http.processor.implementation.Json;

import android.content.Context;

import com.alvaza.core.AppConfig;
import com.alvaza.core.http.error.ErrorCode;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.processor.IJsonProcessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시 프로세서
 */
public class PushProcessor implements IJsonProcessor {

	Context mContext;
	IJsonProcessor mProcessor;

	private PushProcessor() {

	}

	public PushProcessor(Context context, IJsonProcessor callbackProcessor) {
		mContext = context;
		mProcessor = callbackProcessor;
	}

	@Override public void httpResponse(JSONObject jsonObj) {

		if( jsonObj != null && jsonObj.has("authKey")) {

			try {
				// The key is saved before the callback runs, so the callback can already read it
				// from AppConfig.
				AppConfig.getInstance(mContext).setAuthKey(jsonObj.getString("authKey"));

				if( mProcessor != null ) {
					mProcessor.httpResponse(jsonObj);
				}

			} catch (JSONException e) {

				// The trace goes to the log, and the error still reaches the callback with the
				// exception text.
				e.printStackTrace();

				if( mProcessor != null ) {
					ErrorResult errorResult = new ErrorResult();
					errorResult.resultCode = ErrorCode.RESULT_JSON_ERROR;
					errorResult.errorMessage = e.toString();
					mProcessor.responseError(errorResult);
				}
			}
			

		} else {

			if( mProcessor != null ) {
				ErrorResult errorResult = new ErrorResult();
				errorResult.resultCode = ErrorCode.RESULT_OTHER_ERROR;
				mProcessor.responseError(errorResult);
			}
		}
	}

	@Override public void httpError(ErrorResult errorResult) {

		if( mProcessor != null ) {
			mProcessor.httpError(errorResult);
		}
	}

	@Override public void responseError(ErrorResult errorResult) {

		if( mProcessor != null ) {
			mProcessor.responseError(errorResult);
		}
	}
}
