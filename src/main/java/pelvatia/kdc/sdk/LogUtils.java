package pelvatia.kdc.sdk;

import android.util.Log;

/**
 * Debug logging of the SDK, off unless LOGGING_ENABLED is set.
 */
class LogUtils {
    static final boolean LOGGING_ENABLED = false;

    static void LOGD(String tag, String message) {
        if (LOGGING_ENABLED) {
            Log.d(tag, message);
        }
    }
}
