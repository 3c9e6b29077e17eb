/*
 * Adds to the shared error callbacks a success callback that receives the Login result.
 */
package com.alvaza.core.http.processor;

import com.alvaza.core.http.model.Login;

public interface ILoginProcessor extends IProcessor{
	public void httpResponse(Login login);
}
