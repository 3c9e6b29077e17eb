/*
 * Wraps another IChangePasswordProcessor and filters ChangePassword replies before passing them
 * on. Only a non-null reply whose result equals "OK" and whose value result is 0 reaches the
 * wrapped httpResponse. Code 0x5001 becomes RESULT_PASSWORD_NOT_MATCH_ERROR, and every other
 * failure becomes RESULT_OTHER_ERROR through responseError. Both error callbacks are forwarded
 * unchanged.
 */
package com.alvaza.core.http.processor.implementation;

import android.content.Context;

import com.alvaza.core.http.error.ErrorCode;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.model.ChangePassword;
import com.alvaza.core.http.processor.IChangePasswordProcessor;

public class ChnagePasswordProcessor implements IChangePasswordProcessor{

	Context mContext;
	IChangePasswordProcessor mProcessor;
	
	/**
	 * The constructor is private so that each instance has to be given a delegate through the
	 * public constructor, because every method calls mProcessor without a null check.
	 */
	private ChnagePasswordProcessor()
	{
		
	}
	
	public ChnagePasswordProcessor(Context context,IChangePasswordProcessor processor)
	{
		mContext = context;
		mProcessor = processor;
	}
	
	@Override
	public void httpResponse(ChangePassword cPassword) {
		if(cPassword != null)
		{
			if(cPassword.getResult().equals("OK"))
			{
				int resultCode = cPassword.getValueResult();
				
				if(resultCode == 0)
				{
					mProcessor.httpResponse(cPassword);
				}else if(resultCode == 0x5001){
					
					ErrorResult errorResult = new ErrorResult();
					errorResult.resultCode = ErrorCode.RESULT_PASSWORD_NOT_MATCH_ERROR;
					
					mProcessor.responseError(errorResult);
					
				}else
				{
					ErrorResult errorResult = new ErrorResult();
					errorResult.resultCode = ErrorCode.RESULT_OTHER_ERROR;
					
					mProcessor.responseError(errorResult);
				}
				
			}else
			{
				ErrorResult errorResult = new ErrorResult();
				errorResult.resultCode = ErrorCode.RESULT_OTHER_ERROR;
				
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
	public void responseError(ErrorResult result) {
		mProcessor.responseError(result);
	}

	@Override
	public void httpError(ErrorResult result) {
		mProcessor.httpError(result);
	}

}
