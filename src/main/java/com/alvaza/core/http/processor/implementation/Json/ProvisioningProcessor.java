/*
 * Checks the provisioning server reply and records its settings: a version check, the useLogin
 * flag, the whole reply, a completion flag and an optional portal address. When useLogin is false,
 * it also stores appList and homeURL; otherwise LoginProcessor fills these from the login reply.
 * The callback's httpResponse runs only after these AppData and AppConfig writes. Failures go
 * through responseError, with RESULT_PROVISIONING_ERROR when result is missing or not "OK".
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
 * 프로비저닝 프로레서
 */
public class ProvisioningProcessor implements IJsonProcessor {

	Context mContext;
	IJsonProcessor mProcessor;

	private ProvisioningProcessor() {

	}

	public ProvisioningProcessor(Context context, IJsonProcessor callbackProcessor) {
		mContext = context;
		mProcessor = callbackProcessor;
	}

	@Override public void httpResponse(JSONObject jsonObj) {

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
								// Any exception here, including a missing appInfo field, stops
								// provisioning with RESULT_OTHER_ERROR and no message.
								PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
								String currentVersion = packageInfo.versionName;

								if( !appInfoJsonObj.getString("version").equals(currentVersion)) {

									AppData.getInstance().setDownLoadUrl(appInfoJsonObj.getString("path"));

									int updateType = appInfoJsonObj.getInt("updateType");

									// Only updateType 1 forces an update; otherwise the new
									// download path is kept and provisioning continues.
									if( updateType == 1 ) {
										responseError(mProcessor, ErrorCode.RESULT_REQUEST_UPDATE, null);
										return;
									}
								}

							} catch (Exception e) {

								responseError(mProcessor, ErrorCode.RESULT_OTHER_ERROR, null);
								return;
							}

							// getBoolean throws when useLogin is missing, so the JSONException
							// path handles it before any AppData write.
							boolean useLogin = subJsonObject.getBoolean("useLogin");
							
							AppData.getInstance().setUseLogin(useLogin);
							AppData.getInstance().setProvisioningJson(jsonObj);

							// This flag is set before portalAddress and appList are read, so it is
							// already true if one of those later reads throws.
							AppData.getInstance().setProvisioningComplete(true);

							if( subJsonObject.has("portalAddress") ) {

								AppConfig.getInstance(mContext).setPortalURL( subJsonObject.getString("portalAddress") );
							}

							if( !useLogin ) {

								//appList
								if( subJsonObject.has("appList") ) {

									AppData.getInstance().setAppList(subJsonObject.getJSONArray("appList"));
								}

								// has() keeps homeURL optional, and the "null" check skips a JSON
								// null, which getString returns as that text.
								if( subJsonObject.has("homeURL") && !subJsonObject.getString("homeURL").equals("null") && subJsonObject.getString("homeURL") != null) {
									// A path such as "/main" is joined to the server URL; anything
									// else, such as a full address, is stored unchanged.
									if( subJsonObject.getString("homeURL").startsWith("/") ) {
										AppData.getInstance().setHomeURL(AppConfig.getInstance(mContext).getServerURL() + subJsonObject.getString("homeURL"));
									} else {
										AppData.getInstance().setHomeURL( subJsonObject.getString("homeURL") );
									}

								}
							}

							if( mProcessor != null ) {
								mProcessor.httpResponse(jsonObj);
							}

						} else {

							// Only 20484 has its own mapping; every other nonzero code becomes
							// RESULT_OTHER_ERROR.
							if( code == 20484 ) {

								responseError(mProcessor, ErrorCode.RESULT_NO_AUTHORITY_ERROR, null);

							} else {

								responseError(mProcessor, ErrorCode.RESULT_OTHER_ERROR, null);
							}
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
