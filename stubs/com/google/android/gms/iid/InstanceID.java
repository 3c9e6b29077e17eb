/*
 * Stand-in for GCM's client (play-services-gcm, com.google.android.gms.iid), which no registry
 * serves: only what this project calls. Tokens come from the push-service stand-in.
 */
package com.google.android.gms.iid;

import android.content.Context;

import com.alvaza.standin.PushService;

import java.io.IOException;

public class InstanceID {
    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * The registration token for this app to receive messages from the sender.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        return PushService.register(mContext);
    }
}
