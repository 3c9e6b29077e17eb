package pelvatia.kdc.sdk;

/**
 * Told how starting and binding the VSP service went.
 */
public interface KVSPServiceStateListener {
    void onServiceStateChanged(KVSPServiceInfo serviceInfo);
}
