/*
 * Stand-in for GCM's client (play-services-gcm, com.google.android.gms.gcm), which no registry
 * serves: only what this project calls.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
