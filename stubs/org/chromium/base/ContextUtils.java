/*
 * Stand-in for Chromium's base library (org.chromium.base), part of the Crosswalk renderer that is
 * not rebuilt here: only what this project calls.
 */
package org.chromium.base;

import android.content.Context;

public class ContextUtils {

    /**
     * The running application's context, as the platform's ActivityThread holds it.
     */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
