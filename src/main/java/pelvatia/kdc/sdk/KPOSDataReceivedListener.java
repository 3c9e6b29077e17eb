package pelvatia.kdc.sdk;

/**
 * Told of each payment event a POS reader sends.
 */
public interface KPOSDataReceivedListener {
    void POSDataReceived(KPOSData data);
}
