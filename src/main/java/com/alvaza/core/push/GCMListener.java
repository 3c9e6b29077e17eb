/*
 * Contract for registering one push listener, removing it, and receiving push messages and push
 * types.
 */
package com.alvaza.core.push;

public interface GCMListener {
    void registerListener(GCMListener listener);
    void unRegisterListener();
    void onKempPushMessage(String msg);
    void onKempPushType(String type);
}
