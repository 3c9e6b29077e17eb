/*
 * Adds to the shared error callbacks a success callback that receives the Provisioning result.
 */
package com.alvaza.core.http.processor;

import com.alvaza.core.http.model.Provisioning;

public interface IProvisioningProcessor extends IProcessor{
	public void httpResponse(Provisioning provisioning);	
}
