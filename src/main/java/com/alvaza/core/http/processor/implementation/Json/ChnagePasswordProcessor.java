/*
 * Checks a change-password server reply and passes it on to a callback processor. httpResponse
 * needs result to be "OK" and value.result to be 0 before it forwards the whole reply to
 * mProcessor. Every other case becomes an ErrorResult sent through the callback's responseError.
 * httpError and responseError are passed straight through, and a null callback means every outcome
 * is dropped.
 */
package com.alvaza.core.http.processor.implementation.Json;

import android.content.Context;

import com.alvaza.core.http.error.ErrorCode;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.processor.IJsonProcessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 비밀번호 변경 프로레서
 */
public class ChnagePasswordProcessor implements IJsonProcessor {

    Context mContext;
    IJsonProcessor mProcessor;

    /**
     * Private, so outside code can only use the constructor that supplies the callback.
     */
    private ChnagePasswordProcessor() {

    }

    public ChnagePasswordProcessor(Context context, IJsonProcessor callbackProcessor) {
        mContext = context;
        mProcessor = callbackProcessor;
    }

    @Override
    public void httpResponse(JSONObject jsonObj) {

        // A null reply produces no callback at all, whereas LoginProcessor reports
        // RESULT_OTHER_ERROR for it.
        if( jsonObj != null ) {

            if( jsonObj.has("result") ) {

                try {
                    if( jsonObj.getString("result").equals("OK") ) {

                        JSONObject subJsonObject = jsonObj.getJSONObject("value");

                        int code = subJsonObject.getInt("result");

                        // The callback gets the full reply, not value, so it reads value itself.
                        if( code == 0 ) {

                            if( mProcessor != null ) {
                                mProcessor.httpResponse(jsonObj);
                            }

                        } else if (code == 20481) {

                            // Only this code has its own error; any other nonzero code falls to
                            // RESULT_OTHER_ERROR.
                            responseError(mProcessor, ErrorCode.RESULT_PASSWORD_NOT_MATCH_ERROR, null);

                        } else {

                            responseError(mProcessor, ErrorCode.RESULT_OTHER_ERROR, null);
                        }

                    } else {

                        responseError(mProcessor, ErrorCode.RESULT_OTHER_ERROR, null);
                    }

                } catch (JSONException e) {

                    // Also reached when value or value.result is missing or has the wrong type,
                    // because getJSONObject and getInt throw JSONException.
                    responseError(mProcessor, ErrorCode.RESULT_JSON_ERROR, e.toString());

                    return;
                }

            } else {

                responseError(mProcessor, ErrorCode.RESULT_OTHER_ERROR, null);
            }
        }
    }

    @Override
    public void httpError(ErrorResult errorResult) {

        if( mProcessor != null ) {
            mProcessor.httpError(errorResult);
        }
    }

    @Override
    public void responseError(ErrorResult errorResult) {

        if( mProcessor != null ) {
            mProcessor.responseError(errorResult);
        }
    }

    /**
     * errorMessage is set only when given, so a null argument leaves the ErrorResult default in
     * place.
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
