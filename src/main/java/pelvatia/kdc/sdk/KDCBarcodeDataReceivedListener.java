package pelvatia.kdc.sdk;

/**
 * Told of each barcode the reader reads.
 */
public interface KDCBarcodeDataReceivedListener {
    void BarcodeDataReceived(KDCData data);
}
