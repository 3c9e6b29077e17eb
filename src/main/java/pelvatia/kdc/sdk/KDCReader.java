package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class KDCReader
    implements KDCConnectionObserver.ConnectionStateListener, KDCConnectionObserver.HandleDataListener
{
    /* Thread */
    class DataThread extends Thread {
        private KDCData wedgedData;

        DataThread(KDCData _data) {
            this.wedgedData = _data;
        }

        public void run() {
            if (_dataReceivedListener != null) {
                _dataReceivedListener.DataReceived(this.wedgedData);
            }
            eventFired();
        }
    }


    class BarcodeDataThread extends Thread {
        private KDCData wedgedData;

        BarcodeDataThread(KDCData _data) {
            this.wedgedData = _data;
        }

        public void run() {
            // The software-trigger flag is cleared before the barcode listener runs, so a listener
            // that triggers again sees it false.
            bIsSoftwareTrigger = false;

            if (_barcodeDataReceivedListener != null) {
                _barcodeDataReceivedListener.BarcodeDataReceived(this.wedgedData);
            }

            // GPS data bundled with a barcode also goes to the GPS listener, but only when the
            // barcode carried GPS data.
            if (wedgedData._gpsData != null && _gpsDataReceivedListener != null) {
                _gpsDataReceivedListener.GPSDataReceived(this.wedgedData);
            }

            eventFired();
        }
    }

    class NFCDataThread extends Thread {
        private KDCData wedgedData;

        NFCDataThread(KDCData _data) {
            this.wedgedData = _data;
        }

        public void run() {
            if (_nfcDataReceivedListener != null) {
                _nfcDataReceivedListener.NFCDataReceived(this.wedgedData);
            }
            eventFired();
        }
    }

    class MSRDataThread extends Thread {
        private KDCData wedgedData;

        MSRDataThread(KDCData _data) {
            this.wedgedData = _data;
        }

        public void run() {
            if (_msrDataReceivedListener != null) {
                _msrDataReceivedListener.MSRDataReceived(this.wedgedData);
            }
            eventFired();
        }
    }

    class GPSDataThread extends Thread {
        private KDCData wedgedData;

        GPSDataThread(KDCData _data) {
            this.wedgedData = _data;
        }

        public void run() {
            if (_gpsDataReceivedListener != null) {
                _gpsDataReceivedListener.GPSDataReceived(this.wedgedData);
            }
            eventFired();
        }
    }
	
	class KPOSDataThread extends Thread {
        private KPOSData posData;

		KPOSDataThread(KPOSData _data) {
            this.posData = _data;
        }

        public void run() {
            if (_posDataReceivedListener != null) {
                _posDataReceivedListener.POSDataReceived(this.posData);
            }
            eventFired();
        }
    }


    /**
     * Progress of the frame currently being read: whether it is a packet, whether it is an NFC
     * packet, and its total length.
     */
    private static class IncomingData {
        boolean IsPacket = false;
		boolean IsNFCPacket = false;
        int TotalPacketLength = 0;
    }

    private enum States {
        IDLE_STATE,
        NOTIFY_STATE,
        WEDGE_STATE,
        SYNC_STATE,
        DISCONNECT_STATE,
        COMMAND_STATE,
        COMMAND_SUCCESSFUL,
        COMMAND_FAILED
    };

    /**
     * Reply bytes that mark a command as accepted or rejected.
     */
    private final byte ACK_SUCCESSFUL_BYTE = 0x40;
    private final byte ACK_FAILED_BYTE = 0x21;

    private final byte NDEF_FORMAT_INDICATOR = 0x03;
    private final byte NDEF_TLV_TERMINATOR = (byte)0xFE;

    /**
     * The line-end byte closes plain data; the two begin bytes open a normal packet and an NFC
     * packet.
     */
    private final byte _DATA_END_BYTE = 0x0A;
    private final byte _NFC_PACKET_DATA_BEGIN_BYTE = (byte)0xAA;
    private final byte _PACKET_DATA_BEGIN_BYTE = 0x03;

    /**
     * Byte widths of the packet fields: header, whole-packet length, barcode type and timestamp.
     */
    private final int _PACKET_DATA_HEADER_BYTES = 1;
    private final int _PACKET_DATA_WHOLEPACKET_BYTES = 3;
    private final int _PACKET_DATA_BARCODETYPE_BYTES = 1;
    private final int _PACKET_DATA_TIMESTATMP_BYTES = 4;

    private static final String TAG = "KDCReader";

    private static final String TAG_READ = "KDCReaderR";
    private static final String TAG_WRITE = "KDCReaderW";

    private static final String KDCReaderVersion = "3.03.00";

    private static final String STR_EMPTY = "";

    private static final String GPS_SUFFIX = "<G|P/S]";
    private static final String MSR_SUFFIX = "<M/S|R]";

    private static final int IMAGER_FIRST_OPTION_ALL = -2146435064;
    private static final int IMAGER_FIRST_SYMBOL_ALL = 33554431;
    private static final int IMAGER_SECOND_OPTON_ALL = 71585379;
    private static final int IMAGER_SECOND_SYMBOL_ALL = 2095103;
    private static final int LASER_OPTION_ALL = 264830465;
    private static final int LASER_SYMBOL_ALL = 1048575;

    private static final int RETRY_NUM_OF_CONFIG_KDCREADER = 3;
    private static final int RETRY_NUM_OF_GET_SERIAL_NUMBER = 4;
    private static final int RETRY_NUM_OF_WAKE_UP = 3;
    private static final int RETRY_UNIT = 50;

    /**
     * 4194304 bytes is 4 MiB (4 x 1024 x 1024); the buffer is static, so all readers share one
     * buffer while each keeps its own write position.
     */
    private static final int _RECEIVING_BUFFER_SIZE = 4194304;
    private static final byte[] _rxBuffer = new byte[_RECEIVING_BUFFER_SIZE];
    private int _rxBufferPtr = 0;
	private boolean _eventFired = false;
	private States _deviceState = States.IDLE_STATE;
	private States _lastCommandState = States.COMMAND_STATE;
    private IncomingData _incomingData = new IncomingData();
    private KDCData _wedgedData;
    private byte[] _dataBuffer;
    private byte[] _responseBuffer;
    private int _numberOfTries;
    /**
     * -1 means no position has been recorded yet.
     */
    private float _longitude = -1;
    private float _latitude = -1;
    private boolean bIsSoftwareTrigger = false;

    private boolean _disconnect = false;
    private boolean _doNotReconnect = false;
    private boolean waitForConnectionResponse = false;
    private boolean _enableTryAutoConnect = false;
    private boolean _retryingConnection = false;

    private BluetoothDevice _btDevice = null;
    private KDCConnection _connection = null;

    private boolean _secureSocket = false;
    private KDCDeviceInfo _kdcDeviceInfo = null;

    private KDCSyncOptions _kdcSyncOptions = null;
    private boolean _amIInstantiating = true;

    private BarcodeDataThread barcodeThread = null;
    private NFCDataThread nfcThread = null;
    private MSRDataThread msrThread = null;
    private GPSDataThread gpsThread = null;
    private DataThread dataThread = null;
    private GetStoredDataSingleThread getStoredDataSingleThread = null;

    private int _lengthOfMessage = 0;
    private KPOSDataThread _posThread = null;

    /**
     * Raw vectors holding BluetoothDevice and Integer entries, read back with casts in
     * onConnectionChanged.
     */
    private static final Vector deviceVector = new Vector();
    private static final Vector stateVector = new Vector();

    private boolean _isConnectionConfirmStage = false;

    /* KDC Listeners */
    private KDCDataReceivedListener _dataReceivedListener;
    private KDCBarcodeDataReceivedListener _barcodeDataReceivedListener;
    private KDCGPSDataReceivedListener _gpsDataReceivedListener;
    private KDCMSRDataReceivedListener _msrDataReceivedListener;
    private KDCNFCDataReceivedListener _nfcDataReceivedListener;
    private KDCConnectionListener _kdcConnectionListener;
    private KPOSDataReceivedListener _posDataReceivedListener;

    private ServiceConnection _serviceConn;
    private KVSPServiceStateListener _serviceListener;
    private WeakReference<Context> _wrContext;

    private KDCConstants.AESBitLengths aesBitLengths;
    private byte[] aesKey;

    private Handler _mainHandler;

    private Lock _lock = new ReentrantLock();
    /**
     * Signalled through _lock to wake a thread waiting for data.
     */
    Condition _getDataCond = _lock.newCondition();

    private boolean _isServiceEnabled = false;
    private boolean _isStartOnly = false;
    private boolean _isActivated = false;
    private Thread _activateThread = null;

    // Connection retry
    private boolean _needNotification = true;
    /**
     * Counts configuration-failure reconnects; capped at three in onConnectionChanged.
     */
    private int _retryNum = 0;

    private boolean isDecryptEnabled = false;

    /**
     * Constructors with a device connect to it at once; those without one only start the
     * connection and wait.
     */
    public KDCReader(BluetoothDevice btDevice, KDCDataReceivedListener dataReceivedListener, KDCBarcodeDataReceivedListener barcodeDataReceivedListener, KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener, KDCNFCDataReceivedListener nfcDataReceivedListener, KDCConnectionListener kdcConnectionListener, boolean useSecureSocket) {
        this.initialize(btDevice, false, dataReceivedListener, barcodeDataReceivedListener, gpsDataReceivedListener, msrDataReceivedListener, nfcDataReceivedListener, null, kdcConnectionListener, useSecureSocket);
    }

    public KDCReader(BluetoothDevice btDevice, KDCDataReceivedListener dataReceivedListener, KDCBarcodeDataReceivedListener barcodeDataReceivedListener, KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener, KDCNFCDataReceivedListener nfcDataReceivedListener, KPOSDataReceivedListener posDataReceivedListener, KDCConnectionListener kdcConnectionListener, boolean useSecureSocket) {
        this.initialize(btDevice, false, dataReceivedListener, barcodeDataReceivedListener, gpsDataReceivedListener, msrDataReceivedListener, nfcDataReceivedListener, posDataReceivedListener, kdcConnectionListener, useSecureSocket);
    }

	public KDCReader(KDCDataReceivedListener dataReceivedListener, KDCBarcodeDataReceivedListener barcodeDataReceivedListener, KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener, KDCNFCDataReceivedListener nfcDataReceivedListener, KDCConnectionListener kdcConnectionListener, boolean useSecureSocket) {
		this.initialize(null, true, dataReceivedListener, barcodeDataReceivedListener, gpsDataReceivedListener, msrDataReceivedListener, nfcDataReceivedListener, null, kdcConnectionListener, useSecureSocket);
	}
	
	public KDCReader(KDCDataReceivedListener dataReceivedListener, KDCBarcodeDataReceivedListener barcodeDataReceivedListener, KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener, KDCNFCDataReceivedListener nfcDataReceivedListener, KPOSDataReceivedListener posDataReceivedListener, KDCConnectionListener kdcConnectionListener, boolean useSecureSocket) {
		this.initialize(null, true, dataReceivedListener, barcodeDataReceivedListener, gpsDataReceivedListener, msrDataReceivedListener, nfcDataReceivedListener, posDataReceivedListener, kdcConnectionListener, useSecureSocket);
	}

    private void initialize(BluetoothDevice btDevice, boolean isStartOnly, KDCDataReceivedListener dataReceivedListener, KDCBarcodeDataReceivedListener barcodeDataReceivedListener, KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener, KDCNFCDataReceivedListener nfcDataReceivedListener, KPOSDataReceivedListener posDataReceivedListener, KDCConnectionListener kdcConnectionListener, boolean useSecureSocket) {
        // Held true until the first connect attempt returns, so state-4 events raised during
        // construction skip connectionLost.
        this._amIInstantiating = true;

        this._connection = new KDCBluetoothConnection(this, this, useSecureSocket);
        this._isStartOnly = isStartOnly;

        this._isServiceEnabled = false;
        this._isActivated = true;

        this._secureSocket = useSecureSocket;
        this._btDevice = btDevice;

        this._dataReceivedListener = dataReceivedListener;
        this._gpsDataReceivedListener = gpsDataReceivedListener;
        this._barcodeDataReceivedListener = barcodeDataReceivedListener;
        this._msrDataReceivedListener = msrDataReceivedListener;
        this._nfcDataReceivedListener = nfcDataReceivedListener;
        this._posDataReceivedListener = posDataReceivedListener;
        this._kdcConnectionListener = kdcConnectionListener;

        // No device and start-only: only start the connection. No device otherwise: probe the
        // available devices. A given device: connect to it directly.
        if (this._btDevice == null) {
            if (this._isStartOnly) {
                this._connection.start();
            } else {
                makeDefaultConnection();
            }
        } else {
            this.connect();
        }
        this._amIInstantiating = false;

        if (this._kdcSyncOptions != null)
            this._kdcSyncOptions = null;

        // Created only after the first connection attempt, as is the main-thread handler below.
        this._kdcSyncOptions = new KDCSyncOptions();

        this._mainHandler = new Handler(Looper.getMainLooper());
    }

    private void makeDefaultConnection() {
        // Auto-connect is switched off while probing candidate devices and restored on every exit
        // path, both after a successful connect and after the fallback to start().
        boolean holdEnableTryAutoConnect = this._enableTryAutoConnect;

        ArrayList<BluetoothDevice> deviceList = new ArrayList<>();

        this._enableTryAutoConnect = false;

        try {
            deviceList = KDCReader.GetAvailableDeviceList();
            // Stops at the first device whose connect() succeeds; _btDevice is left pointing at
            // the last device tried.
            for (BluetoothDevice device : deviceList) {
                this._btDevice = device;
                if (this.connect()) {
                    this._enableTryAutoConnect = holdEnableTryAutoConnect;
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when no device connected or the device list threw; falls back to start() instead
        // of connecting.
        this._connection.start();

        this._enableTryAutoConnect = holdEnableTryAutoConnect;
    }

    public void onConnectionChanged(BluetoothDevice deviceChange, int stateChange) {
        Log.i("KDCReader", "ConnectionChanged(" + stateChange + ")");

        deviceVector.add(deviceChange);
        stateVector.add(new Integer(stateChange));

        // Events are queued in static vectors shared by every KDCReader and drained in arrival
        // order; a call made while handling one (connect, Disconnect) that reports another state
        // lands in the same queue, and the pair stays aligned only because both vectors are always
        // added to and removed from together.
        while (!stateVector.isEmpty()) {
            BluetoothDevice device = (BluetoothDevice) deviceVector.remove(0);
            int state = (Integer) stateVector.remove(0);

            switch (state) {
                case 0:
                    if (this._connection != null)
                        this._connection.setCachedKDCDeviceInfo(null);
                    break;

                case 3:
                    this._btDevice = this._connection.getDevice();

                    this._needNotification = true;

                    if (configureKDCReader()) {
                        this.waitForConnectionResponse = false;
                    } else {
                        Log.d(TAG, "ConfigureKDCReader failed...");

                        if (IsConnected()) {
                            // Up to three reconnect attempts; listener notification is suppressed
                            // meanwhile, so _retryNum is not reset until an event is actually
                            // reported.
                            if (this._retryNum < 3) {
                                this._retryNum++;
                                this._needNotification = false;
                                Log.d(TAG, "It will be reconnected.");
                                // Reconnects to the device from the queued event rather than the
                                // device just taken from _connection.
                                this.connect(device, true);
                            } else {
                                Log.d(TAG, "Max retry... It will be disconnected.");
                                Disconnect();
                            }
                        } else {
                            Log.d(TAG, "Do not reconnect because connection is already closed.");
                        }
                    }
                    break;

                case 4:
                    // A loss reported while initialize() is still connecting is not treated as a
                    // lost connection, so a failed first attempt does not fire connectionLost.
                    if (!this._amIInstantiating) {
                        connectionLost();
                        if (this._connection != null)
                            this._connection.setCachedKDCDeviceInfo(null);
                    }
                    this._needNotification = true;
                    break;

                case 5:
                    connectionFailed();
                    if (this._connection != null)
                        this._connection.setCachedKDCDeviceInfo(null);
                    this._needNotification = true;
                    break;

                case 6:
                    configureKDCReader();
                    // Unlike state 3, the wait flag is cleared whatever configureKDCReader
                    // returns, and no retry is made.
                    this.waitForConnectionResponse = false;
                    break;
            }

            // Every dequeued state is reported, including ones with no case above, unless a retry
            // turned notification off; each report restarts the retry count at zero.
            if (_kdcConnectionListener != null && this._needNotification) {
                this._retryNum = 0;
                _kdcConnectionListener.ConnectionChanged(device, state);
            }
        }
    }

}
