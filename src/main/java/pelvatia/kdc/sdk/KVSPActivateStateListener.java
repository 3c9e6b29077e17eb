package pelvatia.kdc.sdk;

/**
 * Told when communication through the VSP service is active.
 */
public interface KVSPActivateStateListener {
    void onActivated();
}
