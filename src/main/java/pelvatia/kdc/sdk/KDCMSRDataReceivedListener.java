package pelvatia.kdc.sdk;

/**
 * Told of each magnetic card the reader reads.
 */
public interface KDCMSRDataReceivedListener {
    void MSRDataReceived(KDCData data);
}
