/*
 * connect closes any earlier link, then opens the socket on a KDCConnect thread; once that socket
 * connects, connected starts a KDCRead thread and reports connected. The shared fields
 * _connectThread, _readThread, _socket and _state change only under this object's lock. Each
 * worker thread checks that it is still the current one before acting, so a worker replaced by a
 * newer connect or by stop drops its outcome without reporting anything. writeCommand takes the
 * socket under the lock but writes outside it, so a slow write does not hold up state changes.
 */
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * The reader's Bluetooth serial link: an RFCOMM client socket to the SPP service, opened on its own
 * thread, and a reader thread handing each received chunk to the data listener. Connection states
 * go to the state listener as KDCConstants.CONNECTION_STATE_*: connecting, connected, lost (the
 * link broke), failed (it could not be opened), and none after stop.
 */
class KDCBluetoothConnection implements KDCConnection {
    private static final String TAG = "KDCBluetoothConnection";
    /**
     * This is the standard Serial Port Profile service UUID, which the reader's service record is
     * looked up by.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int BUFFER_SIZE = 1024;

    private KDCConnectionObserver.ConnectionStateListener _stateListener;
    private KDCConnectionObserver.HandleDataListener _dataListener;
    private boolean _isConnectionListenerEnabled = true;
    private boolean _isDataListenerEnabled = true;
    private boolean _secureSocket;

    private BluetoothDevice _device;
    private BluetoothSocket _socket;
    private Thread _connectThread;
    private Thread _readThread;
    private int _state = KDCConstants.CONNECTION_STATE_NONE;
    private KDCDeviceInfo _cachedDeviceInfo;

    KDCBluetoothConnection(KDCConnectionObserver.ConnectionStateListener stateListener,
                           KDCConnectionObserver.HandleDataListener dataListener, boolean secureSocket) {
        _stateListener = stateListener;
        _dataListener = dataListener;
        _secureSocket = secureSocket;
    }

    /**
     * Every caller already holds the lock, so the listener runs inside it. A listener that waits
     * on another thread which is calling into this object would deadlock.
     */
    private synchronized void setState(int state) {
        _state = state;
        if (_stateListener != null && _isConnectionListenerEnabled) {
            _stateListener.onConnectionChanged(_device, state);
        }
    }

    @Override
    public synchronized void connect(final BluetoothDevice device) {
        // Clearing _connectThread and _readThread first makes any earlier worker stale, so its
        // later failure or loss is not reported against the new device.
        closeLink();
        _device = device;
        setState(KDCConstants.CONNECTION_STATE_CONNECTING);
        _connectThread = new Thread("KDCConnect") {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = _secureSocket ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                            : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    connected(socket);
                } catch (IOException e) {
                    Log.e(TAG, "connect failed: " + e);
                    closeQuietly(socket);
                    synchronized (KDCBluetoothConnection.this) {
                        // A failure is reported only by the attempt that is still current. If
                        // connect or stop has run since, the failure is dropped.
                        if (_connectThread == this) {
                            _connectThread = null;
                            setState(KDCConstants.CONNECTION_STATE_FAILED);
                        }
                    }
                }
            }
        };
        _connectThread.start();
    }

    private synchronized void connected(final BluetoothSocket socket) throws IOException {
        // A socket that connects after its attempt was superseded is closed and never becomes
        // _socket. No state is reported for it.
        if (_connectThread != Thread.currentThread()) {
            closeQuietly(socket);
            return;
        }
        _connectThread = null;
        _socket = socket;
        final InputStream in = socket.getInputStream();
        _readThread = new Thread("KDCRead") {
            @Override
            public void run() {
                byte[] buffer = new byte[BUFFER_SIZE];
                try {
                    int length;
                    // The same buffer is reused on every read, so a listener must copy the bytes
                    // it keeps before returning. A zero or -1 length leaves the loop and is
                    // treated as a lost link.
                    while ((length = in.read(buffer)) > 0) {
                        // The listener is read into a local first, so a release that nulls the
                        // field between the check and the call cannot cause a null dereference.
                        KDCConnectionObserver.HandleDataListener dataListener = _dataListener;
                        if (dataListener != null && _isDataListenerEnabled) {
                            dataListener.onHandleReceivedData(buffer, length);
                        }
                    }
                    throw new IOException("end of stream");
                } catch (IOException e) {
                    synchronized (KDCBluetoothConnection.this) {
                        // closeLink clears _readThread before closing the socket, so a read thread
                        // ended by stop or connect does not match here and reports no loss.
                        if (_readThread == this) {
                            Log.e(TAG, "connection lost: " + e);
                            closeLink();
                            setState(KDCConstants.CONNECTION_STATE_LOST);
                        }
                    }
                }
            }
        };
        _readThread.start();
        // The reader thread is already running when listeners hear CONNECTED, so data sent right
        // after connecting is not missed.
        setState(KDCConstants.CONNECTION_STATE_CONNECTED);
    }

    /**
     * Drops the threads and the socket without reporting a state.
     */
    private synchronized void closeLink() {
        _connectThread = null;
        if (_readThread != null) {
            Thread readThread = _readThread;
            _readThread = null;
            readThread.interrupt();
        }
        // Closing the socket is what ends a read blocked in the read thread; the interrupt alone
        // does not unblock a stream read.
        closeQuietly(_socket);
        _socket = null;
    }

    private static void closeQuietly(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ready for a connection: any open link is closed.
     */
    @Override
    public void start() {
        // start is the same as stop, so it reports NONE only if a link or an attempt was active.
        stop();
    }

    @Override
    public synchronized void stop() {
        // stop reports NONE only when the state was something else, including FAILED or LOST. A
        // second stop therefore notifies nobody.
        boolean wasOpen = _state != KDCConstants.CONNECTION_STATE_NONE;
        closeLink();
        _state = KDCConstants.CONNECTION_STATE_NONE;
        if (wasOpen) {
            setState(KDCConstants.CONNECTION_STATE_NONE);
        }
    }

    @Override
    public synchronized boolean isConnected() {
        return _state == KDCConstants.CONNECTION_STATE_CONNECTED;
    }

    @Override
    public BluetoothDevice getDevice() {
        return _device;
    }

    @Override
    public boolean writeCommand(byte[] command) {
        return writeCommand(command, true);
    }

    /**
     * Writes the bytes to the reader; with a delay, waits 10 ms after them so a waking reader
     * keeps up.
     */
    @Override
    public boolean writeCommand(byte[] command, boolean withDelay) {
        BluetoothSocket socket;
        synchronized (this) {
            socket = _socket;
        }
        // With no open link, the call returns false without writing anything.
        if (socket == null) return false;
        try {
            socket.getOutputStream().write(command);
            socket.getOutputStream().flush();
            if (withDelay) {
                Thread.sleep(10);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + e);
            return false;
        } catch (InterruptedException e) {
            // An interrupt can only come during the sleep, after the bytes have been flushed, so
            // the write still counts as sent.
            return true;
        }
    }

    @Override
    public boolean isSecureSocket() {
        return _secureSocket;
    }

    @Override
    public void enableSecureSocket(boolean enable) {
        _secureSocket = enable;
    }

    @Override
    public void enableConnectionStateListener(boolean enable) {
        _isConnectionListenerEnabled = enable;
    }

    @Override
    public void enableHandleDataListener(boolean enable) {
        _isDataListenerEnabled = enable;
    }

    @Override
    public void setCachedKDCDeviceInfo(KDCDeviceInfo deviceInfo) {
        _cachedDeviceInfo = deviceInfo;
    }

    @Override
    public KDCDeviceInfo getCachedKDCDeviceInfo() {
        return _cachedDeviceInfo;
    }

    /**
     * A direct Bluetooth link has no service to bind.
     */
    @Override
    public void setService(String name, IBinder service) {
    }

    @Override
    public void release() {
        // stop runs while the listeners are still set, so they hear the final NONE before being
        // dropped.
        stop();
        _stateListener = null;
        _dataListener = null;
    }
}
