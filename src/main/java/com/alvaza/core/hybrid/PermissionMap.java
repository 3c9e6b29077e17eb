/*
 * Pairs each permission request with its bridge under a fresh id, which BridgeManager passes to
 * the system and later swaps back for the bridge's own request code.
 */
package com.alvaza.core.hybrid;

import android.util.Pair;
import android.util.SparseArray;

public class PermissionMap {

    private int currentCallbackId = 0;
    private SparseArray<Pair<Bridge, Integer>> callbacks = new SparseArray<Pair<Bridge, Integer>>();

    /**
     * Map id to callback.
     *
     * @param receiver
     * @param requestCode
     * @return mapped request id
     */
    public synchronized int registerCallback(Bridge receiver, int requestCode) {
        // Post-increment hands out 0, then 1, and so on.
        int mappedId = currentCallbackId++;
        callbacks.put(mappedId, new Pair<Bridge, Integer>(receiver, requestCode));
        return mappedId;
    }


    public synchronized Pair<Bridge, Integer> getAndRemoveCallback(int mappedId) {
        Pair<Bridge, Integer> result = callbacks.get(mappedId);
        // Removing the entry means a repeat lookup for the same id returns null.
        callbacks.remove(mappedId);

        return result;
    }
}
