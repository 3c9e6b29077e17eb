/*
 * Checks a WhiteLabeling reply and passes it to the wrapped IWhiteLabelingProcessor only when the
 * result is "OK" and the nested code is zero. Code 0x5004 becomes RESULT_NO_AUTHORITY_ERROR, and
 * other nonzero codes become RESULT_OTHER_ERROR. A null or non-"OK" reply becomes
 * RESULT_PROVISIONING_ERROR. No shared state is written.
 */
package com.alvaza.core.http.processor.implementation;

import android.content.Context;

import com.alvaza.core.http.error.ErrorCode;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.model.WhiteLabeling;
import com.alvaza.core.http.processor.IWhiteLabelingProcessor;

public class WhiteLabelingProcessor implements IWhiteLabelingProcessor {

	Context mContext;
	IWhiteLabelingProcessor mProcessor;
	
	/**
	 * The constructor is private so that a delegate is always supplied, because mProcessor is
	 * called below without a null check.
	 */
	private WhiteLabelingProcessor(){}
	
	public WhiteLabelingProcessor(Context context, IWhiteLabelingProcessor processor)
	{
		mContext = context;
		mProcessor = processor;
	}
	
	@Override
	public void httpResponse(WhiteLabeling whiteLabeling) {
		if(whiteLabeling != null) {
			if(whiteLabeling.getResult().equals("OK")) {
				// Unlike the other processors, the code is read through the nested value object's
				// getResult(), so a reply without a value object cannot reach the code checks.
				int resultCode = whiteLabeling.getValue().getResult();
				
				if(resultCode == 0) {
					
					mProcessor.httpResponse(whiteLabeling);
				}else if(resultCode == 0x5004) {
					
					ErrorResult errorResult = new ErrorResult();
					errorResult.resultCode = ErrorCode.RESULT_NO_AUTHORITY_ERROR;
					
					mProcessor.responseError(errorResult);
					
				}else {
					
					ErrorResult errorResult = new ErrorResult();
					errorResult.resultCode = ErrorCode.RESULT_OTHER_ERROR;
					
					mProcessor.responseError(errorResult);
					
				}
				
			}else {
				// A non-"OK" reply reports RESULT_PROVISIONING_ERROR, the same code
				// ProvisioningProcessor uses for this case.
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

	/**
	 * Both error callbacks forward the ErrorResult unchanged, without remapping its code.
	 */
	@Override
	public void httpError(ErrorResult result) {
		mProcessor.httpError(result);
	}

	@Override
	public void responseError(ErrorResult result) {
		mProcessor.responseError(result);
	}

}
