/*
 * Base callback contract with two error paths, httpError and responseError, each taking an
 * ErrorResult.
 */
package com.alvaza.core.http.processor;

import com.alvaza.core.http.error.ErrorResult;

public interface IProcessor {
	public void httpError(ErrorResult result);
	public void responseError(ErrorResult result);
}
