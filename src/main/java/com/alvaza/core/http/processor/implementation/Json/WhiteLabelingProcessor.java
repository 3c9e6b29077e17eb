/*
 * Checks a white-labeling reply and, when its result is OK in any letter case, forwards it
 * unchanged to the callback processor. It reads nothing else from the reply, so the callback must
 * parse any content itself. A null reply, a missing result or a non-OK result becomes
 * RESULT_PROVISIONING_ERROR, and httpError and responseError pass straight through.
 */
package com.alvaza.core.http.processor.implementation.Json;

import android.content.Context;

import com.alvaza.core.http.error.ErrorCode;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.processor.IJsonProcessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 화이트 라벨링 프로세서
 */
public class WhiteLabelingProcessor implements IJsonProcessor {

	Context mContext;
	IJsonProcessor mProcessor;

	/**
	 * Private, so outside code must use the constructor that supplies the callback.
	 */
	private WhiteLabelingProcessor() {

	}

	public WhiteLabelingProcessor(Context context, IJsonProcessor callbackProcessor) {
		mContext = context;
		mProcessor = callbackProcessor;
	}

	@Override public void httpResponse(JSONObject jsonObj) {

		if (jsonObj != null) {

			if (jsonObj.has("result")) {

				try {
					// equalsIgnoreCase accepts "ok" or "Ok", which the other processors here
					// reject because they use plain equals.
					if (jsonObj.getString("result").equalsIgnoreCase("OK")) {

						if (mProcessor != null) {
							mProcessor.httpResponse(jsonObj);
						}

					} else {

						responseError(mProcessor, ErrorCode.RESULT_PROVISIONING_ERROR, null);
					}

				} catch (JSONException e) {

					responseError(mProcessor, ErrorCode.RESULT_JSON_ERROR, e.toString());

					return;
				}

			} else {

				responseError(mProcessor, ErrorCode.RESULT_PROVISIONING_ERROR, null);
			}


		} else {

			responseError(mProcessor, ErrorCode.RESULT_PROVISIONING_ERROR, null);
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

	/**
	 * errorMessage is set only when non-null, and a null callback makes the whole call do nothing.
	 */
	private void responseError(IJsonProcessor processor, ErrorCode resultCode, String errorMessage) {

		if( processor != null ) {

			ErrorResult result = new ErrorResult();
			result.resultCode = resultCode;

			if( errorMessage != null) {
				result.errorMessage = errorMessage;
			}

			processor.responseError(result);
		}
	}
}
