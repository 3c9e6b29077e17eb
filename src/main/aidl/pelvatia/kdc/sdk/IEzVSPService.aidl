package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;
import pelvatia.kdc.sdk.IEzVSPCallback;
import pelvatia.kdc.sdk.KDCDeviceInfo;

/**
 * The VSP service's binder: it owns the Bluetooth connection that KDCServiceConnection drives.
 */
interface IEzVSPService {
    BluetoothDevice getDevice();
    boolean registerCallback(String pkg, IEzVSPCallback callback);
    boolean unregisterCallback(IEzVSPCallback callback);
    void start();
    void stop();
    void connect(in BluetoothDevice device);
    boolean isConnected();
    boolean writeCommand(in byte[] data, boolean withDelay);
    boolean isSecureSocket();
    void enableSecureSocket(boolean secureSocket);
    void setCachedKDCDeviceInfo(in KDCDeviceInfo info);
    KDCDeviceInfo getCachedKDCDeviceInfo();
}
