/*
 * Checks a Provisioning reply and records its outcome in the AppData and AppConfig singletons
 * before reporting to the wrapped IProvisioningProcessor. A zero code runs the same version check
 * as login: on a mismatch it stores the download path, and update type 1 ends the flow with
 * RESULT_REQUEST_UPDATE through httpError. It then stores the login flag and the provisioning
 * object, marks provisioning complete and sets the portal URL. When login is disabled it also
 * fills the app list and the home URL. Code 0x5004 maps to RESULT_NO_AUTHORITY_ERROR, and other
 * nonzero codes map to RESULT_OTHER_ERROR.
 */
package com.alvaza.core.http.processor.implementation;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alvaza.core.AppConfig;
import com.alvaza.core.AppData;
import com.alvaza.core.http.error.ErrorCode;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.model.AppInfo;
import com.alvaza.core.http.model.Provisioning;
import com.alvaza.core.http.processor.IProvisioningProcessor;

public class ProvisioningProcessor implements IProvisioningProcessor{

	Context mContext;
	IProvisioningProcessor mProcessor;
	
	private ProvisioningProcessor(){}
	
	public ProvisioningProcessor(Context context, IProvisioningProcessor processor)
	{
		mContext = context;
		mProcessor = processor;
	}
	
	@Override
	public void httpResponse(Provisioning provisioning) {
		if(provisioning != null) {
			if(provisioning.getResult().equals("OK")) {
				int resultCode = provisioning.getValueResult();
				
				if(resultCode == 0) {
					AppInfo appInfo = provisioning.getAppInfo(); 
					
					//객체 설정 및 업데이트 로직 구현
					try{						
						PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
						String version = pInfo.versionName;
						
						// A version mismatch in either direction stores the download path, even
						// when the update type does not force anything.
						if(!appInfo.getVersion().equals(version)){
							AppData.getInstance().setDownLoadUrl(appInfo.getPath());
							
							int updateType = appInfo.getUpdateType();
							
							// Update type 1 returns before any AppData state below is written, so
							// provisioning is not marked complete while an update is required.
							if(updateType == 1) {
								//강제 설치
								ErrorResult errorResult = new ErrorResult();
								errorResult.resultCode = ErrorCode.RESULT_REQUEST_UPDATE;
								
								mProcessor.httpError(errorResult);
								return;
								
							}
						}
					}catch(Exception e) {
						// Any exception from the package lookup or from the app info also returns
						// before provisioning is marked complete, and it reports the exception
						// text as RESULT_OTHER_ERROR.
						ErrorResult errorResult = new ErrorResult();
						errorResult.resultCode = ErrorCode.RESULT_OTHER_ERROR;
						errorResult.errorMessage = e.toString();
						
						mProcessor.responseError(errorResult);
						
						return;
					}
					
					// These three writes happen before the optional steps below. A later success
					// callback can therefore rely on the login flag and the completion mark
					// already being set.
					AppData.getInstance().setUseLogin(provisioning.useLogin());
					AppData.getInstance().setProvisioning(provisioning);
					AppData.getInstance().setProvisioningComplete(true);
					
					// A null portal address keeps whatever portal URL AppConfig already holds.
					if(provisioning.getPortalAddress() != null) {
						AppConfig.getInstance(mContext).setPortalURL(provisioning.getPortalAddress());
					}					
					
					// When login is disabled, the app list and the home URL come from this reply,
					// filled the same way LoginProcessor fills them after a login. The home path
					// is skipped when it is null or the literal "null", and is otherwise appended
					// to the server URL.
					if(!provisioning.useLogin()) {
						//로그인 사용 안함.
						AppData.getInstance().setAppList(provisioning.getAppList());
						
						if(provisioning.getHomeURL() != null && !provisioning.getHomeURL().equals("null")) {
							AppData.getInstance().setHomeURL(AppConfig.getInstance(mContext).getServerURL()+provisioning.getHomeURL());
						}
					}
					
					mProcessor.httpResponse(provisioning);
				
				}else if(resultCode == 0x5004) {				
					ErrorResult errorResult = new ErrorResult();
					errorResult.resultCode = ErrorCode.RESULT_NO_AUTHORITY_ERROR;
					
					mProcessor.responseError(errorResult);
					
				}else {
					// Nonzero codes other than 0x5004 become RESULT_OTHER_ERROR. A non-"OK" result
					// or a null reply becomes RESULT_PROVISIONING_ERROR instead.
					ErrorResult errorResult = new ErrorResult();
					errorResult.resultCode = ErrorCode.RESULT_OTHER_ERROR;
					
					mProcessor.responseError(errorResult);
				}
				
			}else {
				ErrorResult errorResult = new ErrorResult();
				errorResult.resultCode = ErrorCode.RESULT_PROVISIONING_ERROR;
				
				mProcessor.responseError(errorResult);
			}
		}
		else {
			ErrorResult errorResult = new ErrorResult();
			errorResult.resultCode = ErrorCode.RESULT_PROVISIONING_ERROR;
			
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
