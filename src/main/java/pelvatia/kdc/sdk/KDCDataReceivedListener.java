package pelvatia.kdc.sdk;

/**
 * Told of every piece of data the reader sends that no more specific listener takes.
 */
public interface KDCDataReceivedListener {
    void DataReceived(KDCData data);
}
