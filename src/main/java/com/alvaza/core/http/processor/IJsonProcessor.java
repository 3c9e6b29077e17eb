/*
 * Adds to the shared error callbacks a success callback that receives a raw JSONObject.
 */
package com.alvaza.core.http.processor;

import org.json.JSONObject;

public interface IJsonProcessor extends IProcessor {
	public void httpResponse(JSONObject result);
}
