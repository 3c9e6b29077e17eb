/*
 * Adds to the shared error callbacks a success callback that receives the WhiteLabeling result.
 */
package com.alvaza.core.http.processor;

import com.alvaza.core.http.model.WhiteLabeling;

public interface IWhiteLabelingProcessor extends IProcessor {
	public void httpResponse(WhiteLabeling whiteLabeling);
}
