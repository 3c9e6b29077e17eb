/*
 * Adds to the shared error callbacks a success callback that receives the Push result.
 */
package com.alvaza.core.http.processor;

import com.alvaza.core.http.model.Push;

public interface IPushProcessor extends IProcessor{
	public void httpResponse(Push push);
}
