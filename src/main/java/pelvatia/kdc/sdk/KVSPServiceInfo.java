/*
 * Holds a single KVSPState, set inside the package and read by apps through GetStateCode; the
 * state stays null until setStateCode runs.
 */
package pelvatia.kdc.sdk;

/**
 * The outcome of starting or binding the VSP service.
 */
public class KVSPServiceInfo {
    public enum KVSPState {
        CONNECTED,
        DISCONNECTED,
        SERVICE_NOT_EXIST,
        SECURITY_PROBLEM,
        START_SERVICE_FAILED,
        BIND_SERVICE_FAILED,
        NULL_POINTER
    }

    private KVSPState _stateCode;

    void setStateCode(KVSPState stateCode) {
        _stateCode = stateCode;
    }

    public KVSPState GetStateCode() {
        return _stateCode;
    }
}
