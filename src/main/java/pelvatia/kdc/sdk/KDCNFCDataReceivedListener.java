package pelvatia.kdc.sdk;

/**
 * Told of each NFC tag the reader reads.
 */
public interface KDCNFCDataReceivedListener {
    void NFCDataReceived(KDCData data);
}
