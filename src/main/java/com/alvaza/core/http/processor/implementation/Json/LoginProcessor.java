/*
 * Checks a login server reply, stores the session data it carries in the AppData singleton, and
 * then forwards the reply to the callback processor. The order matters. The app version is
 * compared first and may stop the login with an update request. After that, userModel, appList and
 * homeURL are stored, and only then does mProcessor.httpResponse run, so the callback can read
 * AppData. Every failure path ends in one responseError call with an ErrorCode.
 */
package com.alvaza.core.http.processor.implementation.Json;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alvaza.core.AppConfig;
import com.alvaza.core.AppData;
import com.alvaza.core.http.error.ErrorCode;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.processor.IJsonProcessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그인 프로레서
 */
public class LoginProcessor implements IJsonProcessor {

	Context mContext;
	IJsonProcessor mProcessor;

	private LoginProcessor() {

	}

	public LoginProcessor(Context context, IJsonProcessor callbackProcessor) {
		mContext = context;
		mProcessor = callbackProcessor;
	}

	@Override
	public void httpResponse(JSONObject jsonObj) {

		if( jsonObj != null ) {

			if( jsonObj.has("result") ) {

				try {
					if( jsonObj.getString("result").equals("OK") ) {

						// value가 있을때만 오류 코드를 확인하여 넘겨준다.
						// 값이 없다면 JSONException이 발생하여 처리 하지 못함
                        JSONObject subJsonObject = jsonObj.getJSONObject("value");

                        int code = subJsonObject.getInt("result");

                        if( code == 0 ) {

                        	// appInfo 가 value를 가져온다
                        	JSONObject appInfoJsonObj = subJsonObject.getJSONObject("appInfo");

	                        //new version check
	                        try {
		                        // Any exception in this block, including a missing appInfo field
		                        // or an unknown package name, is reported as RESULT_OTHER_ERROR
		                        // with its text, not as a JSON error.
		                        PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		                        String currentVersion = packageInfo.versionName;

		                        // Any difference counts, not just a newer server version: server
		                        // "1.2" against installed "1.3" still stores the download path.
		                        if( !appInfoJsonObj.getString("version").equals(currentVersion)) {

			                        AppData.getInstance().setDownLoadUrl(appInfoJsonObj.getString("path"));

			                        int updateType = appInfoJsonObj.getInt("updateType");

			                        // Only updateType 1 stops the login; any other value continues
			                        // with the download URL already saved.
			                        if( updateType == 1 ) {
				                        responseError(mProcessor, ErrorCode.RESULT_REQUEST_UPDATE, null);
				                        return;
			                        }
		                        }

	                        } catch (Exception e) {
		                        responseError(mProcessor, ErrorCode.RESULT_OTHER_ERROR, e.toString());
		                        return;
	                        }

                           //userModel
                          AppData.getInstance().setUserModel(subJsonObject.getJSONObject("userModel"));

                          //appList
                          AppData.getInstance().setAppList(subJsonObject.getJSONArray("appList"));

                          // A JSON null comes back from getString as the text "null", which is why
                          // that string is rejected; a missing homeURL key throws and becomes
                          // RESULT_JSON_ERROR.
                          if( !subJsonObject.getString("homeURL").equals("null") &&  subJsonObject.getString("homeURL") != null) {

                        	  String url = subJsonObject.getString("homeURL");
		                  
		                  // A relative path such as "/home" is joined to the server URL; a value
		                  // containing "http" anywhere is kept as it is.
		                  if(!url.contains("http"))
		                  	url = AppConfig.getInstance(mContext).getServerURL() + subJsonObject.getString("homeURL");

                        	  AppData.getInstance().setHomeURL(url);
                          }

	                        if( mProcessor != null ) {
		                        mProcessor.httpResponse(jsonObj);
	                        }

                        } else {

                        	// Any nonzero code other than these two is reported as a wrong id or
                        	// password.
                        	if( code == 20484 ) {

		                        responseError(mProcessor, ErrorCode.RESULT_NO_AUTHORITY_ERROR, null);

                        	} else if( code == 20485 ) {


		                        responseError(mProcessor, ErrorCode.RESULT_ACCOUNT_BLOCKED_ERROR, null);

	                        } else {

		                        responseError(mProcessor, ErrorCode.RESULT_LOGIN_ID_PASSWORD_ERROR, null);
	                        }
                        }
					} else {

						responseError(mProcessor, ErrorCode.RESULT_OTHER_ERROR, null);
					}

				} catch (JSONException e) {

					// Missing value, result, userModel, appList or homeURL all end up here, after
					// any AppData writes that already ran.
					responseError(mProcessor, ErrorCode.RESULT_JSON_ERROR, e.toString());

				}

			} else {

				responseError(mProcessor, ErrorCode.RESULT_OTHER_ERROR, null);
			}

		} else {

			responseError(mProcessor, ErrorCode.RESULT_OTHER_ERROR, null);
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
