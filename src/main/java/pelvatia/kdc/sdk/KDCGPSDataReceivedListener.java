package pelvatia.kdc.sdk;

/**
 * Told of each GPS position the reader sends.
 */
public interface KDCGPSDataReceivedListener {
    void GPSDataReceived(KDCData data);
}
