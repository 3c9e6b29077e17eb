/*
 * Stand-in for the GCM push service, a messaging service outside this project that is not
 * rebuilt: it gives each app a registration token and delivers a message sent to a token as the
 * service does, with the com.google.android.c2dm.intent.RECEIVE broadcast to that app.
 */
package com.alvaza.standin;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushService {
    private static final Map<String, Context> sApps = new HashMap<>();

    /**
     * The app's token: the same one for as long as the app keeps it.
     */
    public static synchronized String register(Context context) {
        Context app = context.getApplicationContext();
        for (Map.Entry<String, Context> entry : sApps.entrySet()) {
            if (entry.getValue() == app) return entry.getKey();
        }
        String token = "token-" + UUID.randomUUID();
        sApps.put(token, app);
        return token;
    }

    /**
     * Delivers the data to the app that holds the token; false when no app does.
     */
    public static boolean send(String token, Map<String, String> data) {
        Context app;
        synchronized (PushService.class) {
            app = sApps.get(token);
        }
        if (app == null) return false;
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(app.getPackageName());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        app.sendBroadcast(intent);
        return true;
    }
}
