package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;

/**
 * What EzVSPService reports to each registered client: connection states and received bytes.
 */
interface IEzVSPCallback {
    void onConnectionChanged(in BluetoothDevice device, int state);
    void onHandleReceivedData(in byte[] buf, int length);
}
