/*
 * Adds to the shared error callbacks a success callback that receives the ChangePassword result.
 */
package com.alvaza.core.http.processor;

import com.alvaza.core.http.model.ChangePassword;

public interface IChangePasswordProcessor extends IProcessor{
	public void httpResponse(ChangePassword cPassword);
}
