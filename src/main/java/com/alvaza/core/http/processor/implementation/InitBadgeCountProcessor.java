/*
 * Passes JSON results and both kinds of error straight through to a wrapped IJsonProcessor, with
 * no inspection or state change. The context is stored but never read.
 */
package com.alvaza.core.http.processor.implementation;

import android.content.Context;

import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.processor.IJsonProcessor;

import org.json.JSONObject;

public class InitBadgeCountProcessor implements IJsonProcessor {
	
	Context mContext;
	IJsonProcessor mProcessor;
	
	private InitBadgeCountProcessor()
	{		
	}
	
	public InitBadgeCountProcessor(Context context, IJsonProcessor processor)
	{
		mContext = context;
		mProcessor = processor;
	}
	
	@Override
	public void httpResponse(JSONObject result) {
		// Each callback returns silently when no delegate was given, so a null processor drops the
		// results instead of throwing.
		if(mProcessor != null) {
			mProcessor.httpResponse(result);
		}
	}
	
	@Override
	public void httpError(ErrorResult result) {
		if(mProcessor != null) {
			mProcessor.httpError(result);
		}
	}

	@Override
	public void responseError(ErrorResult result) {
		if(mProcessor != null) {
			mProcessor.responseError(result);
		}
	}
	
}
