/*
 * Describes a Bluetooth link to a KDC device: connect a BluetoothDevice, start and stop the link,
 * toggle the state and data listeners, and write command bytes with a boolean result. It also
 * keeps a cached KDCDeviceInfo that callers can get and set.
 */
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;

interface KDCConnection {
    void connect(BluetoothDevice device);

    void enableConnectionStateListener(boolean enable);

    void enableHandleDataListener(boolean enable);

    void enableSecureSocket(boolean enable);

    KDCDeviceInfo getCachedKDCDeviceInfo();

    BluetoothDevice getDevice();

    boolean isConnected();

    boolean isSecureSocket();

    void release();

    void setCachedKDCDeviceInfo(KDCDeviceInfo deviceInfo);

    void setService(String name, IBinder service);

    void start();

    void stop();

    boolean writeCommand(byte[] command);

    boolean writeCommand(byte[] command, boolean flag);
}
