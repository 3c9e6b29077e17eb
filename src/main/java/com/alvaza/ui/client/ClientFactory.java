/*
 * Chooses the engine by API level: below 21 an XWalkViewEngine, from 21 up a WebviewEngine, each
 * built with the same context.
 */
package com.alvaza.ui.client;

import android.content.Context;
import android.os.Build;

public class ClientFactory {
    public ClientEngine getEngine(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return new XWalkViewEngine(context);
        } else {
            return new WebviewEngine(context);
        }
    }
}
