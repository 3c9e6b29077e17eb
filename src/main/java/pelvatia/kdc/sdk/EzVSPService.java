/*
 * Bound Android service that exposes a KDC Bluetooth connection to clients through the
 * IEzVSPService binder, and relays connection changes and received data to registered
 * IEzVSPCallback listeners. The connection created in onCreate reports back through the two
 * listener methods, which turn each event into a Message for a dedicated handler thread that
 * broadcasts to the callbacks. Received bytes pass through one shared buffer guarded by a lock:
 * the reporting thread copies them in, then waits on a condition until the handler has delivered
 * them and signalled. onDestroy stops the connection and the handler thread and releases any
 * waiting reporter.
 */
package pelvatia.kdc.sdk;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class EzVSPService extends Service implements KDCConnectionObserver.ConnectionStateListener,
        KDCConnectionObserver.HandleDataListener {

    private final static String TAG = "EzVSPService";
    private final static String TAG_BT = "EzVSPService_BT";
    private final static String TAG_COND = "EzVSPService_Cond";

    private static final int CODE_CONNECTION_CHANGE = 0;
    private static final int CODE_RECEIVE_DATA = 1;
    /**
     * Capacity of the shared receive buffer. A report longer than 3072 bytes makes the
     * System.arraycopy in onHandleReceivedData throw.
     */
    private static final int DEFAULT_BUFFER_SIZE = 3072;

    private KDCDeviceInfo deviceInfo;

    private KDCConnection connection = null;
    private HandlerThread cbHandlerThread = null;
    private Handler cbHandler = null;
    /**
     * One buffer is reused for every report, which is why the reporter must wait until the handler
     * has broadcast its contents.
     */
    private byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Signalled by the handler once received data has been sent to all callbacks, and by
     * onDestroy.
     */
    private final Condition availReadCond = lock.newCondition();

    /**
     * RemoteCallbackList keeps the client callbacks and drops those whose process dies. Iteration
     * must be bracketed by beginBroadcast and finishBroadcast.
     */
    private final RemoteCallbackList<IEzVSPCallback> callbacks = new RemoteCallbackList<>();

    /**
     * Each binder call delegates to the connection. While the connection is null, calls do nothing
     * and return false or null.
     */
    private final IEzVSPService.Stub mBinder = new IEzVSPService.Stub() {

        @Override
        public BluetoothDevice getDevice() throws RemoteException {
            BluetoothDevice retDevice = null;
            if (connection != null) {
                retDevice = connection.getDevice();
            }
            return retDevice;
        }

        @Override
        public boolean registerCallback(String pkg, IEzVSPCallback callback) throws RemoteException {
            // A null callback is refused and false is returned. A callback already registered
            // returns false from RemoteCallbackList.register.
            boolean flag = false;
            if (callback != null) {
                flag = callbacks.register(callback);
            }
            return flag;
        }

        @Override
        public boolean unregisterCallback(IEzVSPCallback callback) throws RemoteException {
            boolean flag = false;
            if (callback != null) {
                flag = callbacks.unregister(callback);
            }
            return flag;
        }

        @Override
        public void start() throws RemoteException {
            if (connection != null) {
                connection.start();
            }
        }

        @Override
        public void stop() throws RemoteException {
            if (connection != null) {
                connection.stop();
            }
        }

        @Override
        public void connect(BluetoothDevice device) throws RemoteException {
            if (connection != null) {
                connection.connect(device);
            }
        }

        @Override
        public boolean isConnected() throws RemoteException {
            boolean bRet = false;
            if (connection != null) {
                bRet = connection.isConnected();
            }
            return bRet;
        }

        @Override
        public boolean writeCommand(byte[] data, boolean withDelay) throws RemoteException {
            boolean bRet = false;
            LogUtils.LOGD(TAG, "writeCommand withDelay:" + withDelay);
            if (connection != null) {
                bRet = connection.writeCommand(data, withDelay);
            }
            return bRet;
        }

        @Override
        public boolean isSecureSocket() throws RemoteException {
            boolean bRet = false;
            if (connection != null) {
                bRet = connection.isSecureSocket();
            }
            return bRet;
        }

        @Override
        public void enableSecureSocket(boolean secureSocket) throws RemoteException {
            if (connection != null) {
                connection.enableSecureSocket(secureSocket);
            }
        }

        // Setter and getter synchronize on the binder object, so a client reading the cached info
        // sees the value last set.
        @Override
        public synchronized void setCachedKDCDeviceInfo(KDCDeviceInfo info) throws RemoteException {
            deviceInfo = info;
        }

        @Override
        public synchronized KDCDeviceInfo getCachedKDCDeviceInfo() throws RemoteException {
            return deviceInfo;
        }
    };

    @Override
    public void onRebind(Intent intent) {
        LogUtils.LOGD(TAG, "onRebind..");
        super.onRebind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.LOGD(TAG, "onBind..");
        if (LogUtils.LOGGING_ENABLED && Log.isLoggable(TAG, Log.DEBUG)) {
            if (intent != null) {
                Log.d(TAG, "action: " + intent.getAction());
            }
        }
        if (intent != null) {
            LogUtils.LOGD(TAG, "action is equals.. :: " + intent.getAction());
            return mBinder;
        }
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.LOGD(TAG, "onUnbind..");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.LOGD(TAG, "onStartCommand..");
        if (LogUtils.LOGGING_ENABLED && Log.isLoggable(TAG, Log.DEBUG)) {
            if (intent != null) {
                Log.d(TAG, "action: " + intent.getAction());
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        LogUtils.LOGD(TAG, "Service is onCreate..");
        // The service passes itself as both listeners, so connection events arrive through
        // onConnectionChanged and onHandleReceivedData.
        connection = new KDCBluetoothConnection(this, this, false);
        cbHandlerThread = new HandlerThread("EZVSPCallback");
        cbHandlerThread.start();

        // Callbacks run on this thread, not on the Bluetooth reporting thread or the main thread.
        cbHandler = new Handler(cbHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // beginBroadcast snapshots the registered callbacks. finishBroadcast at the end of
                // the method must follow on every path.
                int N = callbacks.beginBroadcast();
                switch (msg.what) {
                    case CODE_CONNECTION_CHANGE: {
                        BluetoothDevice device = (BluetoothDevice) msg.obj;
                        // arg1 carries the state and obj the device, matching obtainMessage in
                        // onConnectionChanged.
                        int state = msg.arg1;
                        for (int i = 0; i < N; i++) {
                            try {
                                callbacks.getBroadcastItem(i).onConnectionChanged(device, state);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                // A callback whose remote call failed is removed so later
                                // broadcasts skip it.
                                callbacks.unregister(callbacks.getBroadcastItem(i));
                            }
                        }
                        LogUtils.LOGD(TAG, "HandlerConnectionChange clients count is " + N);
                    }
                    break;
                    case CODE_RECEIVE_DATA: {
                        // Taking the lock here can succeed only because the reporter's await has
                        // released it. The buffer cannot be overwritten while the callbacks read
                        // it.
                        lock.lock();
                        try {
                            byte[] buf = (byte[]) msg.obj;
                            int length = msg.arg1;
                            if (LogUtils.LOGGING_ENABLED && Log.isLoggable(TAG, Log.DEBUG)) {
                                for (int i = 0; i < length; i++) {
                                    String tmp = String.format(Locale.US, "HandlerReceiveData : [%d][%d:0x%x]", i, buf[i],
                                            buf[i]);
                                    Log.d(TAG, tmp);
                                }
                            }

                            LogUtils.LOGD(TAG, "HandlerReceiveData clients count is " + N);
                            for (int i = 0; i < N; i++) {
                                try {
                                    callbacks.getBroadcastItem(i).onHandleReceivedData(buf, length);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    callbacks.unregister(callbacks.getBroadcastItem(i));
                                }
                            }
                            LogUtils.LOGD(TAG_COND, "SIGNAL ALL");
                            // Wakes the reporter in onHandleReceivedData so it can return and
                            // accept the next report.
                            availReadCond.signalAll();
                        } finally {
                            lock.unlock();
                        }
                    }
                    break;
                }
                callbacks.finishBroadcast();
            }
        };

        // super.onCreate runs after the connection and handler exist.
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtils.LOGD(TAG, "Service is onDestory..");
        if (connection != null) {
            connection.stop();
            connection = null;
        }
        if (cbHandler != null) {
            // Pending connection and data messages are discarded before the thread stops.
            cbHandler.removeCallbacksAndMessages(null);
        }

        if (cbHandlerThread != null) {
            cbHandlerThread.interrupt();
            // quit stops the looper without handling the remaining messages. A reporter waiting
            // for one would never be signalled without the signal below.
            cbHandlerThread.quit();
        }

        // Wake any reader still waiting; the condition may only be signalled while holding the lock.
        lock.lock();
        try {
            availReadCond.signalAll();
        } finally {
            lock.unlock();
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionChanged(BluetoothDevice deviceChange, int stateChange) {
        // Hands the event to the callback thread so the reporting thread returns at once.
        Message msg = cbHandler.obtainMessage(CODE_CONNECTION_CHANGE, stateChange, 0, deviceChange);
        cbHandler.sendMessage(msg);
    }

    @Override
    public void onHandleReceivedData(byte[] buf, int length) {

        if (LogUtils.LOGGING_ENABLED && Log.isLoggable(TAG_BT, Log.DEBUG)) {
            for (int i = 0; i < length; i++) {
                String tmp = String.format(Locale.US, "[BT] HandleReceivedData: [%d][%d:0x%x]", i, buf[i], buf[i]);
                Log.d(TAG, tmp);
            }
        }
        // Empty reports are neither copied nor broadcast.
        if (length > 0) {
            lock.lock();
            try {
                System.arraycopy(buf, 0, buffer, 0, length);
                // The message refers to the shared buffer itself, not a copy.
                Message msg = cbHandler.obtainMessage(CODE_RECEIVE_DATA, length, 0, buffer);
                // The reporter waits only if the message was queued. If sendMessage fails, no
                // handler will signal, so it returns at once. await releases the lock while
                // waiting.
                if (cbHandler.sendMessage(msg)) {
                    LogUtils.LOGD(TAG_COND, "AWAIT");
                    availReadCond.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Returns true only when pkg is one of the packages the package manager lists for the uid. A
     * null package name gives false.
     */
    private boolean isValidPackage(String pkg, int uid) {
        if (pkg == null) {
            return false;
        }

        PackageManager pm = getPackageManager();
        String[] packages = pm.getPackagesForUid(uid);
        final int N = packages.length;
        for (int i = 0; i < N; i++) {
            if (packages[i].equals(pkg)) {
                return true;
            }
        }

        return false;
    }
}
