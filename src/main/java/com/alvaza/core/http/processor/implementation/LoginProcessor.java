/*
 * Checks a Login reply, then fills the shared AppData singleton before reporting success to the
 * wrapped ILoginProcessor. On a zero code it first compares the server's app version with the
 * installed versionName. On a mismatch it stores the download path, and update type 1 stops the
 * flow through httpError with RESULT_REQUEST_UPDATE. Otherwise it stores the app list and the home
 * URL and calls httpResponse. Code 0x5004 maps to RESULT_NO_AUTHORITY_ERROR, and other failures
 * map to the ID/password error or to RESULT_OTHER_ERROR.
 */
package com.alvaza.core.http.processor.implementation;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alvaza.core.AppConfig;
import com.alvaza.core.AppData;
import com.alvaza.core.http.error.ErrorCode;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.model.AppInfo;
import com.alvaza.core.http.model.Login;
import com.alvaza.core.http.processor.ILoginProcessor;

public class LoginProcessor implements ILoginProcessor {

	Context mContext;
	ILoginProcessor mProcessor;
	
	/**
	 * The constructor is private so that a context and a delegate are always supplied, because
	 * both are used below without null checks.
	 */
	private LoginProcessor(){}
	
	public LoginProcessor(Context context, ILoginProcessor processor)
	{
		mContext = context;
		mProcessor = processor;
	}
	
	@Override
	public void httpResponse(Login login) {
		if(login != null)
		{
			if(login.getResult().equals("OK"))
			{
				int resultCode = login.getValueResult();
				
				if(resultCode == 0)
				{
					//app 버전 업데이트 여부 확인
					AppInfo appInfo = login.getAppInfo();
					
					try {
							PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
					    	String version = pInfo.versionName;
							
							// Any difference from the installed versionName stores the download
							// path, not only a newer version. For example, server "1.2" against
							// installed "1.3" still counts as a difference.
							if(!appInfo.getVersion().equals(version)){
								AppData.getInstance().setDownLoadUrl(appInfo.getPath());
								
								int updateType = appInfo.getUpdateType();
								// Only update type 1 stops the flow, and it reports through
								// httpError rather than responseError. Other types continue to a
								// normal success, with the download URL still stored.
								if(updateType == 1) {
									//강제 설치
									ErrorResult errorResult = new ErrorResult();
									errorResult.resultCode = ErrorCode.RESULT_REQUEST_UPDATE;
									
									mProcessor.httpError(errorResult);
									return;
								}
							}
							
					} catch (Exception e) {
						// Any exception while reading the package info or the app info aborts with
						// RESULT_OTHER_ERROR carrying the exception text. In that case the app
						// list and the home URL are left unchanged.
						ErrorResult errorResult = new ErrorResult();
						errorResult.resultCode = ErrorCode.RESULT_OTHER_ERROR;
						errorResult.errorMessage = e.toString();
						
						mProcessor.responseError(errorResult);
						
						return;
					}
					
					AppData.getInstance().setAppList(login.getAppList());
					
					
					// The home path is skipped when it is null or the literal string "null".
					// Otherwise it is appended to the configured server URL with no separator
					// added, so server S plus path P gives S+P.
					if(login.getHomeURL() != null && !login.getHomeURL().equals("null")) {
						AppData.getInstance().setHomeURL(AppConfig.getInstance(mContext).getServerURL()+login.getHomeURL());
					}
					
					mProcessor.httpResponse(login);
				}else if(resultCode == 0x5004){
					
					ErrorResult errorResult = new ErrorResult();
					errorResult.resultCode = ErrorCode.RESULT_NO_AUTHORITY_ERROR;
					
					mProcessor.responseError(errorResult);
					
				}else
				{
					// Any nonzero code other than 0x5004, like a non-"OK" result below, is
					// reported as RESULT_LOGIN_ID_PASSWORD_ERROR.
					ErrorResult errorResult = new ErrorResult();
					errorResult.resultCode = ErrorCode.RESULT_LOGIN_ID_PASSWORD_ERROR;
					
					mProcessor.responseError(errorResult);
				}
				
			}else
			{
				ErrorResult errorResult = new ErrorResult();
				errorResult.resultCode = ErrorCode.RESULT_LOGIN_ID_PASSWORD_ERROR;
				
				mProcessor.responseError(errorResult);
			}
		}else
		{
			ErrorResult errorResult = new ErrorResult();
			errorResult.resultCode = ErrorCode.RESULT_OTHER_ERROR;
			
			mProcessor.responseError(errorResult);
		}
	}

	@Override
	public void httpError(ErrorResult result) {
		mProcessor.httpError(result);
	}

	@Override
	public void responseError(ErrorResult result) {
		mProcessor.responseError(result);
	}
	
}
