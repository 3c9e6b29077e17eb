package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;

/**
 * Told of each connection state of the reader (KDCConstants.CONNECTION_STATE_*).
 */
public interface KDCConnectionListener {
    void ConnectionChanged(BluetoothDevice device, int state);
}
