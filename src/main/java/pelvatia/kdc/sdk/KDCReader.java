/*
 * Drives a family of readers (barcode, MSR, NFC, GPS and POS models) over a KDCConnection. It
 * sends commands, waits for their acknowledgements, and turns unsolicited input into listener
 * callbacks. The connection feeds raw bytes into onHandleReceivedData, which routes them to
 * handleReceivedKDCData or handleReceivedPOSData according to the cached KDCDeviceInfo; it reports
 * link changes to onConnectionChanged, which runs configureKDCReader to identify the reader.
 * Command senders and the receive handlers share _rxBuffer, _rxBufferPtr, _deviceState and
 * _lastCommandState under _lock: a sender sets COMMAND_STATE, writes, and awaits _getDataCond
 * until a handler records the outcome and signals. Finished packets become KDCData or KPOSData and
 * go to per-type listeners, each on a fresh thread that calls eventFired when done; most public
 * methods wrap a single command.
 */
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import pelvatia.kdc.sdk.KDCConstants.BluetoothAutoPowerOffDelay;
import pelvatia.kdc.sdk.KDCConstants.BluetoothAutoPowerOnDelay;
import pelvatia.kdc.sdk.KDCConstants.ButtonLockType;
import pelvatia.kdc.sdk.KDCConstants.DataFormat;
import pelvatia.kdc.sdk.KDCConstants.FontSize;
import pelvatia.kdc.sdk.KDCConstants.MemoryConfiguration;
import pelvatia.kdc.sdk.KDCConstants.MessageTextAttribute;
import pelvatia.kdc.sdk.KDCConstants.ModelConfig;
import pelvatia.kdc.sdk.KDCConstants.OperationMode;
import pelvatia.kdc.sdk.KDCConstants.SleepTimeout;
import pelvatia.kdc.sdk.KDCConstants.Volume;

public class KDCReader
    implements KDCConnectionObserver.ConnectionStateListener, KDCConnectionObserver.HandleDataListener
{
    /* Thread */
    class DataThread extends Thread {
        private KDCData wedgedData;

        DataThread(KDCData _data) {
            this.wedgedData = _data;
        }

        /**
         * Runs the general listener for a packet whose type had no type-specific listener, or
         * whose type is UNKNOWN. It then calls eventFired, so GetStoredDataSingleThread's wait can
         * end and, in KDC mode, the receive pointer is reset if the reader is idle.
         */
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

        /**
         * Clears the software-trigger flag before the callback, so a later 0x21 byte in IDLE_STATE
         * is no longer read as a failed trigger. This runs both for real scans and for the empty
         * event that GenerateNoBarcodeReadEvent builds.
         */
        public void run() {
            bIsSoftwareTrigger = false;

            if (_barcodeDataReceivedListener != null) {
                _barcodeDataReceivedListener.BarcodeDataReceived(this.wedgedData);
            }

            // A barcode packet that carried a GPS suffix also goes to the GPS listener, with the
            // same KDCData, after the barcode listener returns. _gpsData is set only by
            // parseGPSData, so plain barcodes skip this call.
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

        /**
         * Same pattern for NFC packets: the type listener runs first and eventFired follows, even
         * when the listener was cleared between dispatch and run.
         */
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

        /**
         * Same pattern for MSR packets; by this point parseMSRData has already filled the
         * decrypted or raw MSR fields.
         */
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

        /**
         * Same pattern for packets typed as GPS by identifyWedgeDataType, as distinct from GPS
         * data attached to a barcode.
         */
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

        /**
         * Delivers a POS event frame. eventFired still sets the flag, but it leaves _rxBufferPtr
         * alone because the POS parser owns the pointer.
         */
        public void run() {
            if (_posDataReceivedListener != null) {
                _posDataReceivedListener.POSDataReceived(this.posData);
            }
            eventFired();
        }
    }


    /**
     * Describes the packet being assembled in WEDGE_STATE; the start byte that opens the packet
     * resets all three fields. IsNFCPacket selects the 2-byte length field and the NFC parsing.
     * TotalPacketLength stays 0 until the three length bytes after the start byte have arrived,
     * which keeps the completion checks from firing early.
     */
    private static class IncomingData {
        boolean IsPacket = false;
		boolean IsNFCPacket = false;
        int TotalPacketLength = 0;
    }

    /**
     * States shared by the command path and the receive handlers. Senders set COMMAND_STATE before
     * writing. The handlers move it to COMMAND_SUCCESSFUL or COMMAND_FAILED on an acknowledgement,
     * or to WEDGE_STATE when an unsolicited packet starts in IDLE_STATE. checkExecCondition
     * refuses POS commands unless the state is IDLE_STATE.
     */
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

    private final byte ACK_SUCCESSFUL_BYTE = 0x40;
    private final byte ACK_FAILED_BYTE = 0x21;

    private final byte NDEF_FORMAT_INDICATOR = 0x03;
    private final byte NDEF_TLV_TERMINATOR = (byte)0xFE;

    private final byte _DATA_END_BYTE = 0x0A;
    private final byte _NFC_PACKET_DATA_BEGIN_BYTE = (byte)0xAA;
    private final byte _PACKET_DATA_BEGIN_BYTE = 0x03;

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
     * 4194304 bytes is 4 MiB (4 x 1024 x 1024); each reader has its own buffer and write
     * position.
     */
    private static final int _RECEIVING_BUFFER_SIZE = 4194304;
    /**
     * Single receive area used for command replies and for unsolicited packets alike; _rxBufferPtr
     * and _deviceState tell which of them is being assembled.
     */
    private final byte[] _rxBuffer = new byte[_RECEIVING_BUFFER_SIZE];
    /**
     * Next write index into _rxBuffer and, at the same time, the number of bytes held. Handlers,
     * command senders and eventFired reset it to 0 at frame boundaries, so every frame starts at
     * offset 0, where the parsers expect the start byte.
     */
    private int _rxBufferPtr = 0;
	/**
	 * Set by eventFired after a listener callback, and cleared when a packet is dispatched or a
	 * command finishes. GetStoredDataSingleThread polls it to learn that a stored record has been
	 * delivered.
	 */
	private boolean _eventFired = false;
	/**
	 * Current protocol state. It is written both by the caller's thread and by the thread
	 * delivering received bytes, and waiters read it after _getDataCond wakes them or their wait
	 * times out.
	 */
	private States _deviceState = States.IDLE_STATE;
	/**
	 * Outcome of the most recent command. execCommand reads this rather than _deviceState, and
	 * wakeupKDC resets both, so an earlier acknowledgement is not taken as the answer to the next
	 * write.
	 */
	private States _lastCommandState = States.COMMAND_STATE;
    private IncomingData _incomingData = new IncomingData();
    /**
     * KDCData built one byte before a packet completes; it is dispatched when the final byte
     * arrives.
     */
    private KDCData _wedgedData;
    /**
     * Copy of the last ASCII command reply without its trailing acknowledgement byte. It is null
     * when only the acknowledgement arrived, or when the wake-up failed and nothing was sent.
     */
    private byte[] _dataBuffer;
    /**
     * The whole verified POS response frame, including STX, status, length and CRC bytes.
     * handleReceivedPOSData copies it in, and the POS execCommand takes and clears it.
     */
    private byte[] _responseBuffer;
    /**
     * Poll counter of GetStoredDataSingleThread, advanced every 10 ms. Both receive handlers zero
     * it whenever a chunk of bytes arrives, so the limit measures silence, not total time.
     */
    private int _numberOfTries;
    /**
     * Last position from calculateLocation, in signed decimal degrees; both stay -1 until a GPS
     * suffix has been parsed.
     */
    private float _longitude = -1;
    private float _latitude = -1;
    /**
     * True from SoftwareTrigger until the next BarcodeDataThread runs. While it is set, a 0x21
     * byte received in IDLE_STATE raises an empty barcode event instead of being dropped silently.
     */
    private boolean bIsSoftwareTrigger = false;

    /**
     * Set by Disconnect before the link is stopped, and cleared before each connect.
     * configureKDCReader reads it under synchronized(this) to stop querying the serial number once
     * a disconnect has begun.
     */
    private boolean _disconnect = false;
    private boolean _doNotReconnect = false;
    /**
     * Busy-wait flag for connect(). It is set before the attempt and cleared when state 3
     * configures successfully or finds the link already closed, on states 4 and 6, and through
     * connectionFailed on state 5.
     */
    private boolean waitForConnectionResponse = false;
    /**
     * Saved, forced to false and restored by makeDefaultConnection around its scan of paired
     * devices.
     */
    private boolean _enableTryAutoConnect = false;
    /**
     * Re-entry guard for connectionLost; it is set and cleared within that one call.
     */
    private boolean _retryingConnection = false;

    /**
     * Device to connect to. Null means the reader listens or scans paired devices. When state 3
     * arrives it is replaced by the connection's device, which fills it in after an incoming
     * connection.
     */
    private BluetoothDevice _btDevice = null;
    /**
     * The transport. SetVSPServiceContext replaces it and Dispose sets it to null, after which the
     * write paths send nothing and commands return null raw results.
     */
    private KDCConnection _connection = null;

    /**
     * Kept so SetVSPServiceContext can build the service connection with the same socket setting
     * that the constructor used.
     */
    private boolean _secureSocket = false;
    /**
     * Model description, filled by configureKDCReader or taken from the connection's cache; it is
     * null before that and after disconnect. IsPOSSupported, IsModel2D and every Is...Supported
     * check read it, so its presence switches both the receive routing and the packet layout.
     */
    private KDCDeviceInfo _kdcDeviceInfo = null;

    /**
     * Record-building options read by makeRecord for each packet. The object is created at the end
     * of initialize, after the first connection attempt.
     */
    private KDCSyncOptions _kdcSyncOptions = null;
    /**
     * True while initialize makes its first connection attempt, so a state 4 event during
     * construction skips connectionLost.
     */
    private boolean _amIInstantiating = true;

    /**
     * Last delivery thread per data type. A new packet of the same type interrupts the previous
     * thread before starting its own.
     */
    private BarcodeDataThread barcodeThread = null;
    private NFCDataThread nfcThread = null;
    private MSRDataThread msrThread = null;
    private GPSDataThread gpsThread = null;
    private DataThread dataThread = null;
    private GetStoredDataSingleThread getStoredDataSingleThread = null;

    /**
     * Total POS frame length decoded from header bytes 2 and 3; it is 0 between frames.
     */
    private int _lengthOfMessage = 0;
    private KPOSDataThread _posThread = null;

    /**
     * Parallel FIFO queues of connection events (device and state) that onConnectionChanged
     * drains. They are raw Vectors, so entries are cast on removal.
     */
    private final Vector deviceVector = new Vector();
    private final Vector stateVector = new Vector();

    private boolean _isConnectionConfirmStage = false;

    /* KDC Listeners */
    private KDCDataReceivedListener _dataReceivedListener;
    /**
     * Per-type callbacks, any of which may be null. onDeviceDataReceived falls back to
     * _dataReceivedListener for KDCData whose type listener is missing, and each delivery thread
     * reads its field again when it runs.
     */
    private KDCBarcodeDataReceivedListener _barcodeDataReceivedListener;
    private KDCGPSDataReceivedListener _gpsDataReceivedListener;
    private KDCMSRDataReceivedListener _msrDataReceivedListener;
    private KDCNFCDataReceivedListener _nfcDataReceivedListener;
    /**
     * Receives each connection state after onConnectionChanged has handled it, except while a
     * configuration retry is pending.
     */
    private KDCConnectionListener _kdcConnectionListener;
    private KPOSDataReceivedListener _posDataReceivedListener;

    /**
     * Binding callback created by setup; unBindService uses it to unbind.
     */
    private ServiceConnection _serviceConn;
    private KVSPServiceStateListener _serviceListener;
    /**
     * The context is held weakly so it can be collected; each use checks get() for null first.
     */
    private WeakReference<Context> _wrContext;

    /**
     * MSR decryption settings from EnableDecryptMSRData. aesKey is 32 bytes for AES_256_BITS, 24
     * for AES_192_BITS, and 16 for any other length value.
     */
    private KDCConstants.AESBitLengths aesBitLengths;
    private byte[] aesKey;

    /**
     * Posts onActivated callbacks to the main looper. Dispose removes its callbacks and sets it to
     * null, so pending activations are dropped.
     */
    private Handler _mainHandler;

    /**
     * Guards the receive state. Handlers hold it while parsing, and senders hold it while writing
     * and awaiting _getDataCond; await releases it, which lets the receive side run and signal.
     */
    private Lock _lock = new ReentrantLock();
    Condition _getDataCond = _lock.newCondition();

    /**
     * Marks the service transport. When it is true, setup, startService, bindService and
     * unBindService do their work, and only then can DeactivateVSPCommunication clear
     * _isActivated.
     */
    private boolean _isServiceEnabled = false;
    /**
     * True for the constructors given no device: the reader listens instead of connecting. It also
     * steers the connect thread started in onServiceConnected.
     */
    private boolean _isStartOnly = false;
    /**
     * Gates all command traffic: wakeupKDC, writeCommandToDevice and checkExecCondition refuse to
     * send while it is false. It is false only between SetVSPServiceContext (or a service-mode
     * deactivate) and ActivateVSPCommunication.
     */
    private boolean _isActivated = false;
    /**
     * Background configuration thread started by ActivateVSPCommunication; it is interrupted when
     * a new one starts and by Dispose.
     */
    private Thread _activateThread = null;

    // Connection retry
    private boolean _needNotification = true;
    /**
     * _retryNum counts configuration retries on the current connection, up to a limit of 3.
     * _needNotification is false while a retry is pending, so the listener sees only the final
     * outcome.
     */
    private int _retryNum = 0;

    /**
     * When true, encrypted MSR packets are decrypted with aesKey in parseMSRData; otherwise their
     * raw bytes are used as they arrive.
     */
    private boolean isDecryptEnabled = false;

    /**
     * Builds the reader and connects to btDevice straight away. connect() blocks until an event
     * clears its wait flag, so the constructor returns only after that; IsConnected then tells
     * whether the attempt worked.
     */
    public KDCReader(BluetoothDevice btDevice, KDCDataReceivedListener dataReceivedListener, KDCBarcodeDataReceivedListener barcodeDataReceivedListener, KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener, KDCNFCDataReceivedListener nfcDataReceivedListener, KDCConnectionListener kdcConnectionListener, boolean useSecureSocket) {
        this.initialize(btDevice, false, dataReceivedListener, barcodeDataReceivedListener, gpsDataReceivedListener, msrDataReceivedListener, nfcDataReceivedListener, null, kdcConnectionListener, useSecureSocket);
    }

    /**
     * Same as the constructor above, with an additional listener for POS event frames.
     */
    public KDCReader(BluetoothDevice btDevice, KDCDataReceivedListener dataReceivedListener, KDCBarcodeDataReceivedListener barcodeDataReceivedListener, KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener, KDCNFCDataReceivedListener nfcDataReceivedListener, KPOSDataReceivedListener posDataReceivedListener, KDCConnectionListener kdcConnectionListener, boolean useSecureSocket) {
        this.initialize(btDevice, false, dataReceivedListener, barcodeDataReceivedListener, gpsDataReceivedListener, msrDataReceivedListener, nfcDataReceivedListener, posDataReceivedListener, kdcConnectionListener, useSecureSocket);
    }

	/**
	 * No device given: the reader only listens for an incoming connection, and _btDevice is filled
	 * in from the connection when state 3 arrives.
	 */
	public KDCReader(KDCDataReceivedListener dataReceivedListener, KDCBarcodeDataReceivedListener barcodeDataReceivedListener, KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener, KDCNFCDataReceivedListener nfcDataReceivedListener, KDCConnectionListener kdcConnectionListener, boolean useSecureSocket) {
		this.initialize(null, true, dataReceivedListener, barcodeDataReceivedListener, gpsDataReceivedListener, msrDataReceivedListener, nfcDataReceivedListener, null, kdcConnectionListener, useSecureSocket);
	}
	
	/**
	 * Listening variant with a POS listener.
	 */
	public KDCReader(KDCDataReceivedListener dataReceivedListener, KDCBarcodeDataReceivedListener barcodeDataReceivedListener, KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener, KDCNFCDataReceivedListener nfcDataReceivedListener, KPOSDataReceivedListener posDataReceivedListener, KDCConnectionListener kdcConnectionListener, boolean useSecureSocket) {
		this.initialize(null, true, dataReceivedListener, barcodeDataReceivedListener, gpsDataReceivedListener, msrDataReceivedListener, nfcDataReceivedListener, posDataReceivedListener, kdcConnectionListener, useSecureSocket);
	}

    /**
     * Shared by all constructors. Listeners and flags are assigned before any connection work,
     * because connection events handled during connect() already read them.
     */
    private void initialize(BluetoothDevice btDevice, boolean isStartOnly, KDCDataReceivedListener dataReceivedListener, KDCBarcodeDataReceivedListener barcodeDataReceivedListener, KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener, KDCNFCDataReceivedListener nfcDataReceivedListener, KPOSDataReceivedListener posDataReceivedListener, KDCConnectionListener kdcConnectionListener, boolean useSecureSocket) {
        this._amIInstantiating = true;

        // Each reader gets its own KDCBluetoothConnection, registered as both the state listener
        // and the data listener.
        this._connection = new KDCBluetoothConnection(this, this, useSecureSocket);
        this._isStartOnly = isStartOnly;

        this._isServiceEnabled = false;
        // Commands are enabled by default; only SetVSPServiceContext starts the reader
        // deactivated.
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

        // With a device the reader connects and waits. Without one it either only listens
        // (isStartOnly) or scans paired devices through makeDefaultConnection.
        if (this._btDevice == null) {
            if (this._isStartOnly) {
                this._connection.start();
            } else {
                makeDefaultConnection();
            }
        } else {
            this.connect();
        }
        // Cleared only after the first attempt returns, so a state 4 event that arrives during
        // that attempt does not run connectionLost.
        this._amIInstantiating = false;

        if (this._kdcSyncOptions != null)
            this._kdcSyncOptions = null;

        this._kdcSyncOptions = new KDCSyncOptions();

        this._mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Tries each paired device whose name starts with "KDC", in the order the bond set yields
     * them, and stops at the first connect() that reports connected. Each attempt blocks until
     * onConnectionChanged answers. If none connects, or the scan throws, it falls back to
     * listening with _connection.start().
     */
    private void makeDefaultConnection() {
        // Auto-connect is suspended during the scan and restored on both exits.
        boolean holdEnableTryAutoConnect = this._enableTryAutoConnect;

        ArrayList<BluetoothDevice> deviceList = new ArrayList<>();

        this._enableTryAutoConnect = false;

        try {
            deviceList = KDCReader.GetAvailableDeviceList();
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

        this._connection.start();

        this._enableTryAutoConnect = holdEnableTryAutoConnect;
    }

    /**
     * Called by the connection with numeric state codes. The switch handles 0, 3, 4, 5 and 6;
     * other codes pass straight to the listener. configureKDCReader, called from here, blocks on
     * command replies that arrive through onHandleReceivedData, not through this queue.
     */
    public void onConnectionChanged(BluetoothDevice deviceChange, int stateChange) {
        Log.i("KDCReader", "ConnectionChanged(" + stateChange + ")");

        deviceVector.add(deviceChange);
        // Boxes the code for the raw Vector; the cast on removal unboxes it again.
        stateVector.add(new Integer(stateChange));

        // Events are queued in this reader's own vectors and drained in arrival
        // order; a call made while handling one (connect, Disconnect) that reports another state
        // lands in the same queue, and the pair stays aligned only because both vectors are always
        // added to and removed from together.
        while (!stateVector.isEmpty()) {
            BluetoothDevice device = (BluetoothDevice) deviceVector.remove(0);
            int state = (Integer) stateVector.remove(0);

            switch (state) {
                // Drops the connection's cached device info, so the next state 3 event identifies
                // the reader again.
                case 0:
                    if (this._connection != null)
                        this._connection.setCachedKDCDeviceInfo(null);
                    break;

                case 3:
                    // Takes the device from the connection, which matters after Listen, where
                    // _btDevice was null.
                    this._btDevice = this._connection.getDevice();

                    this._needNotification = true;

                    // On success, the pending connect() is released. On failure the reader is
                    // still linked, so the code either retries or gives up.
                    if (configureKDCReader()) {
                        this.waitForConnectionResponse = false;
                    } else {
                        Log.d(TAG, "ConfigureKDCReader failed...");

                        if (IsConnected()) {
                            // Retry sequence: each of the first three failures bumps _retryNum and
                            // suppresses the listener. The fourth failure, with _retryNum at 3,
                            // calls Disconnect, leaves _needNotification true, and the listener
                            // gets state 3 once.
                            if (this._retryNum < 3) {
                                this._retryNum++;
                                this._needNotification = false;
                                Log.d(TAG, "It will be reconnected.");
                                // Forced reconnect to the same device. The call does not wait; its
                                // result comes back as a later event in this queue, while the
                                // original connect() keeps waiting.
                                this.connect(device, true);
                            } else {
                                Log.d(TAG, "Max retry... It will be disconnected.");
                                // The public Disconnect marks _disconnect and stops the link if it
                                // is still connected; it blocks for about a second.
                                Disconnect();
                            }
                        } else {
                            Log.d(TAG, "Do not reconnect because connection is already closed.");
                            this.waitForConnectionResponse = false;
                        }
                    }
                    break;

                case 4:
                    // Skipped while the constructor is still connecting. Otherwise it resets the
                    // connection flags and drops the cached info, and in every case it releases a
                    // pending connect().
                    if (!this._amIInstantiating) {
                        connectionLost();
                        if (this._connection != null)
                            this._connection.setCachedKDCDeviceInfo(null);
                    }
                    this.waitForConnectionResponse = false;
                    this._needNotification = true;
                    break;

                case 5:
                    // connectionFailed releases the waiting connect(); the cache is dropped so the
                    // next attempt starts from scratch.
                    connectionFailed();
                    if (this._connection != null)
                        this._connection.setCachedKDCDeviceInfo(null);
                    this._needNotification = true;
                    break;

                case 6:
                    // Runs the identification again without the retry logic and ignores its
                    // result.
                    configureKDCReader();
                    this.waitForConnectionResponse = false;
                    break;
            }

            // Reaching the listener ends any retry sequence, so the counter restarts at 0 for the
            // next connection.
            if (_kdcConnectionListener != null && this._needNotification) {
                this._retryNum = 0;
                _kdcConnectionListener.ConnectionChanged(device, state);
            }
        }
    }


	/**
	 * Bound checked by both receive handlers before they write into _rxBuffer. It has the same
	 * value as _RECEIVING_BUFFER_SIZE, from which _rxBuffer is allocated, and must not exceed it.
	 */
	protected static final int RX_BUFFER_SIZE = 4194304;
								// 4M
	private static final String LOG_TAG = "KDCReader";

	private static final String LOG_TAG_W = "KDCReaderW";

	private static final String LOG_TAG_R = "KDCReaderR";

	/**
	 * A POS frame must begin with this byte; handleReceivedPOSData discards any other byte at
	 * frame offset 0.
	 */
	private static final byte STX = 0x2;

	/**
	 * In KDC mode this byte, when received in IDLE_STATE, opens a non-NFC packet.
	 */
	private static final byte ETX = 0x3;

	
	private static final byte CMD_SUCCESSFUL = 0x40;
 // '@'
	private static final byte CMD_FAILED = 0x21;
 // '!'
	private static final byte NOTIFICATION = 0x0A;
 // line feed
	
	private static final byte PACKET_TYPE = (byte) 0xAA;


	/**
	 * Entry point for raw bytes from the connection. The protocol is chosen on every call from
	 * _kdcDeviceInfo, so until configureKDCReader identifies a POS model, every byte goes through
	 * the KDC parser.
	 */
	@Override
	public void onHandleReceivedData(byte[] buf, int length) {
		if (IsPOSSupported()) {
			handleReceivedPOSData(buf, length);
		} else {
			handleReceivedKDCData(buf, length);
		}
	}


	/**
	 * Sends one ASCII command and returns its reply. It wakes the reader, writes, waits, and
	 * copies the reply without its acknowledgement byte into the result. The status is taken from
	 * _lastCommandState, and the state machine is always returned to IDLE_STATE.
	 */
	private KDCCommandResult execCommand(KDCCommand command) {
		// Default guard: 300 or 1000 ms times 10, which gives 3000 ms for KDC readers and 10000 ms
		// for POS readers.
		long sleepTime = IsPOSSupported() ? 1000L : 300L;
		sleepTime *= 10;
		// -1 means the command carries no wait time of its own; any other value is also scaled by
		// 10, so 500 becomes 5000 ms.
		if (command.GetWaitTime() != -1) {
			sleepTime = command.GetWaitTime() * 10;
		}
		// The command is written only if the reader acknowledged the wake-up; otherwise the result
		// carries null raw data.
		if (wakeupKDC()) {
			writeCommandToDevice(command.GetCommandBytes(), sleepTime, false);
			// the last received byte is the termination byte
			int result_len = _rxBufferPtr > 0 ? (_rxBufferPtr - 1) : 0;
			_dataBuffer = null;
			// Example: reply bytes '8', '5', '@' leave _rxBufferPtr at 3, so 2 bytes are copied. A
			// bare '@' gives length 0 and a null raw result.
			if (result_len > 0) {
				_dataBuffer = new byte[result_len];
				System.arraycopy(_rxBuffer, 0, _dataBuffer, 0, result_len);
			}
		} else {
			Log.d(LOG_TAG, "========== Wakeup kdc failed ============");
			_dataBuffer = null;
		}

		_eventFired = false;
		final KDCCommandResult result = new KDCCommandResult(command);
		result.setRawResult(_dataBuffer);
		result.setStatus((_lastCommandState == States.COMMAND_SUCCESSFUL));
		// Resetting the pointer and returning to IDLE_STATE lets the next unsolicited packet start
		// at offset 0, and lets checkExecCondition accept POS commands again.
		_rxBufferPtr = 0;
		changeDeviceState(States.IDLE_STATE);
		return result;
	}


	/**
	 * Sends a framed POS command. The raw result is the whole verified response frame, so fields
	 * are read at fixed offsets from STX. On a reader not identified as POS, nothing is sent.
	 */
	private KDCCommandResult execCommand(KPOSCommand command) {
		KDCCommandResult result = new KDCCommandResult(command);
		if (IsPOSSupported() == false) {
			result.setStatus((_lastCommandState == States.COMMAND_FAILED));
			changeDeviceState(States.IDLE_STATE);
			return result;
		}
		
		// Three 'W' writes, 10 ms apart, with no check for any answer.
		wakeupKPOS();

		// Uses the POS guard of 10000 ms. Only a CRC-valid 'S' frame signals the waiter, so an
		// error frame or silence ends as COMMAND_FAILED with null raw data.
		writeCommandToDevice(command.GetCommandBytes());

		_eventFired = false;
		// Taking the buffer and nulling it in one step means a later command that gets no reply
		// returns null instead of this frame.
		synchronized(this) {
			result.setRawResult(_responseBuffer);
			_responseBuffer = null;
		}		
		result.setStatus((_lastCommandState == States.COMMAND_SUCCESSFUL));
		changeDeviceState(States.IDLE_STATE);
		return result;
	}


	/**
	 * Download variant: no wake-up, a fixed 10000 ms guard, and writeCommand(bytes, false) on the
	 * connection. The reply handling matches the POS execCommand.
	 */
	private KDCCommandResult execDownloadCommand(KPOSCommand command) {
		KDCCommandResult result = new KDCCommandResult(command);
		if (IsPOSSupported() == false) {
			result.setStatus((_lastCommandState == States.COMMAND_FAILED) ? true : false);
			changeDeviceState(States.IDLE_STATE);
			return result;
		}

		long sleepTime = 10000;
		writeCommandToDevice(command.GetCommandBytes(), sleepTime, true);

		_eventFired = false;
		synchronized(this) {
			result.setRawResult(_responseBuffer);
			_responseBuffer = null;
		}
		result.setStatus((_lastCommandState == States.COMMAND_SUCCESSFUL) ? true : false);
		changeDeviceState(States.IDLE_STATE);
		return result;
	}



	/**
	 * Sends 'W' until the reader answers 0x40, up to 6 attempts of 500 ms each (about 3 s in all),
	 * and returns whether it answered. On success _deviceState is left at COMMAND_SUCCESSFUL;
	 * writeCommandToDevice replaces that with COMMAND_STATE before the real command.
	 */
	private boolean wakeupKDC() {
		if (!_isActivated) {
			return false;
		}

		// COMMAND_STATE makes handleReceivedKDCData treat 0x40 and 0x21 as answers rather than as
		// packet data.
		changeDeviceState(States.COMMAND_STATE);
    	int commandCount = 0;
    	boolean isSuccess = false;
    	
		// Held across the loop. Each await releases it while waiting, so handleReceivedKDCData can
		// take it, record the answer and signal.
		_lock.lock();
		try {
			int maxRetry = 6;
			long guardTime = 500;
			do {
				if (_connection != null) {
					// Each attempt starts from an empty buffer, so bytes from an earlier try are
					// not taken as reply data.
					_rxBufferPtr = 0;
                    Log.d(LOG_TAG, "WakeupKDC");
					if (_connection.writeCommand("W".getBytes()))
					{
						// Only writes that actually went out are counted; the count decides below
						// how many late acknowledgements to absorb.
						commandCount++;
						_getDataCond.await(guardTime, TimeUnit.MILLISECONDS);
					}
				}
				if (_deviceState == States.COMMAND_SUCCESSFUL) {
					isSuccess = true;
					// Every 'W' after the first may still be answered. Example: attempts 1 and 2
					// timed out and attempt 3 got 0x40, so commandCount is 3, and two more 500 ms
					// waits soak up late replies before the real command is sent.
					while (commandCount > 1) {
						commandCount--;
						changeDeviceState(States.COMMAND_STATE);
						_lastCommandState = States.COMMAND_STATE;
						_getDataCond.await(guardTime, TimeUnit.MILLISECONDS);
						if (_deviceState == States.COMMAND_SUCCESSFUL) {
							isSuccess = true;
						}
					}
				} else if (_deviceState == States.COMMAND_FAILED) {
					// A 0x21 answer fails this attempt only; both states are reset so the next 'W'
					// is judged afresh.
					changeDeviceState(States.COMMAND_STATE);
					_lastCommandState = States.COMMAND_STATE;
				}
				maxRetry--;
			} while (_connection != null && _deviceState != States.COMMAND_SUCCESSFUL && maxRetry > 0 && !isSuccess);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			_lock.unlock();
		}

		return isSuccess;
	}


	private void waitConnectionConfirm() {
		if (!_isActivated) {
			return;
		}
		
    	int maxRetry = 6;
		_isConnectionConfirmStage = true;
    	long guardTime = 500;
		_lock.lock();
		try {
			do {
				if (_connection != null) {
					_rxBufferPtr = 0;
					Log.d(LOG_TAG, "Wakeup command for connection confirm");
					if (_connection.writeCommand("W".getBytes()))
					{
						_getDataCond.await(guardTime, TimeUnit.MILLISECONDS);
					}
				}
				maxRetry--;
			} while (_connection != null && _deviceState != States.COMMAND_SUCCESSFUL && maxRetry > 0 );
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			_lock.unlock();
		}
		Log.d(LOG_TAG, "WaitConnectionConfirm : " + _isConnectionConfirmStage + ", " + maxRetry);
		_isConnectionConfirmStage = false;
	}


	/**
	 * Wake-up for POS models: three 'W' writes 10 ms apart, about 30 ms in all. Replies are not
	 * awaited, and any 0x40 answer is normally discarded by the POS parser as an invalid start
	 * byte.
	 */
	private void wakeupKPOS() {
		if (!_isActivated) {
			return;
		}
		
		int maxRetry = 3;
		while (maxRetry-- > 0) {
			if (_connection != null) {
				_connection.writeCommand("W".getBytes());
				sleep(10);	// 10 milli seconds
			}
		}
	}
	

	/**
	 * Writes with the default guard: 3000 ms for KDC readers, 10000 ms for POS readers.
	 */
	private void writeCommandToDevice(byte[] command) {
		long guardTime = IsPOSSupported() ? 1000L : 300L;
		guardTime *= 10;
		writeCommandToDevice(command, guardTime, false);
	}


	/**
	 * Writes one command under _lock and waits up to guardTime ms for a handler to signal. The
	 * outcome lands in _deviceState and _lastCommandState, which become COMMAND_FAILED when the
	 * write failed, the wait timed out, or the thread was interrupted.
	 */
	private void writeCommandToDevice(byte[] command, long guardTime, boolean isDownloadCommand) {
		if (_connection == null || command == null) {
			return;
		}

		// KDC replies accumulate from offset 0. In POS mode the pointer belongs to the frame
		// parser, which resets it only at frame boundaries.
		if (!IsPOSSupported())
			_rxBufferPtr = 0;
		
		if (LogUtils.LOGGING_ENABLED && Log.isLoggable(LOG_TAG_W, Log.DEBUG)) {
			for( int i=0; i<command.length; i++ ) {
				Log.d(LOG_TAG_W, String.format(Locale.US, "WriteCommandToDevice : [%d][%d:%x]", i, command[i], command[i]) );
			}
		}

		// While deactivated nothing is sent and the command reports failure at once.
		if( !_isActivated ) {
			changeDeviceState( States.COMMAND_FAILED );
			_lastCommandState = States.COMMAND_FAILED;
			return;
		}

		boolean isGetResult = false;
		_lock.lock();
		try {
			changeDeviceState(States.COMMAND_STATE);
			_lastCommandState = States.COMMAND_STATE;
			_lengthOfMessage = 0;
			
			_numberOfTries = 0;
			boolean isWritten = false;
			if (isDownloadCommand)
				isWritten = _connection.writeCommand(command, false);
			else
				isWritten = _connection.writeCommand(command);

			// await returns true only when a signal came before the guard ran out. In KDC mode a
			// 0x21 reply also signals; the status then comes from _lastCommandState, which the
			// handler has already set to COMMAND_FAILED.
			if (isWritten)
				isGetResult = _getDataCond.await(guardTime, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// A timeout marks both states as failed; a signalled failure has already set them in
			// the handler.
			if (!isGetResult) {
				changeDeviceState( States.COMMAND_FAILED );
				_lastCommandState = States.COMMAND_FAILED;
			}
			_lock.unlock();
		}

		if (_lastCommandState == States.COMMAND_FAILED)
		    Log.d(LOG_TAG, "========== Command failed ============");
	}



	/**
	 * @param command command to write
	 * @param wakeup wake up the reader before writing the command
	 */
	private void execCommandNoWait(KDCCommand command, boolean wakeup) {
		// Fire-and-forget: after the optional wake-up, the command is written without waiting and
		// the state goes back to IDLE_STATE at once. Whatever the reader sends next is then parsed
		// as unsolicited input, which is how SoftwareTrigger scans and stored records arrive.
		if (wakeup) {
			wakeupKDC();
		}
		// Emptied so that the start byte of the coming packet lands at offset 0.
		_rxBufferPtr = 0;
		if (_isActivated && _connection != null) {
			_connection.writeCommand(command.GetCommandBytes());
		}
		changeDeviceState(States.IDLE_STATE);
	}


	/**
	 * Same reply handling as execCommand, but it sends GetCommandWoTerminator() with the default
	 * guard and goes ahead even if the wake-up got no answer.
	 */
	private KDCCommandResult execCommandWoTerminator(KDCCommand command) {
		wakeupKDC();
		 writeCommandToDevice(command.GetCommandWoTerminator());
		byte[] rawResult;
		int result_len = _rxBufferPtr > 0 ? (_rxBufferPtr - 1) : 0;
		_dataBuffer = null;
		if (result_len > 0) {
			_dataBuffer = new byte[result_len];
			System.arraycopy(_rxBuffer, 0, _dataBuffer, 0, result_len);
			rawResult = _dataBuffer;
		} else
			rawResult = null;

		_eventFired = false;
		final KDCCommandResult result = new KDCCommandResult(command);
		result.setRawResult(rawResult);
		result.setStatus((_lastCommandState == States.COMMAND_SUCCESSFUL));
		_rxBufferPtr = 0;
		changeDeviceState(States.IDLE_STATE);
		return result;
	}


	/**
	 * Plain assignment. Callers signal _getDataCond themselves when a waiter has to notice the
	 * change.
	 */
	private void changeDeviceState(States newState) {
		if (newState != _deviceState) { // important !!!!!!!!!
			_deviceState = newState;
		}
	}

	
	/**
	 * Byte-by-byte state machine for non-POS readers, run under _lock. In COMMAND_STATE it
	 * collects the reply up to an acknowledgement byte. In IDLE_STATE it looks for a packet start
	 * and drops everything else. In WEDGE_STATE it assembles the length-prefixed packet and
	 * dispatches it.
	 */
	private void handleReceivedKDCData(byte[]data, int length) {
		_numberOfTries = 0; // when data is received, reset number of tries for version command.
		_lock.lock();
		int index = 0;
		try {
			while (length > index) {
				byte rxData = data[index];
				// Overflow guard: writing restarts at offset 0, and an open packet is abandoned
				// with a signal to any waiter.
				if (_rxBufferPtr >= RX_BUFFER_SIZE) {
					Log.e(LOG_TAG, "Received data exceeds the rx buffer size. reset.");
					_rxBufferPtr = 0;
					if (_deviceState == States.WEDGE_STATE) {
						changeDeviceState(States.IDLE_STATE);
						_getDataCond.signal();
					}
				}
				_rxBuffer[_rxBufferPtr++] = rxData;
				if (LogUtils.LOGGING_ENABLED && Log.isLoggable(LOG_TAG_R, Log.DEBUG)) {		// Log를 저장하지 않는다면 처리 생략
					String msg = String.format("["+_deviceState+"][%d][%d:0x%x]", _rxBufferPtr, rxData, rxData);
			    	Log.d(LOG_TAG, "Received: " + msg);
				}
				switch (_deviceState) {
					case IDLE_STATE:
						// 0xAA opens an NFC packet and 0x03 a plain one. Both leave the start byte
						// at offset 0, which the length and field offsets below count from.
						if (rxData == PACKET_TYPE) {
							changeDeviceState(States.WEDGE_STATE);
							_getDataCond.signal();
							_incomingData.IsPacket = true;
							_incomingData.IsNFCPacket = true;
							_incomingData.TotalPacketLength = 0;
						} else if (rxData == ETX) {
							changeDeviceState(States.WEDGE_STATE);
							_getDataCond.signal();
							_incomingData.IsPacket = true;
							_incomingData.IsNFCPacket = false;
							_incomingData.TotalPacketLength = 0;
						} else {
							// ASCII keyboard input
							_rxBufferPtr = 0;
                            // Outside a packet, every other byte is dropped. Only while a
                            // SoftwareTrigger is pending does 0x21 mean the scan read nothing; the
                            // single & evaluates both sides but gives the same result as &&.
                            if (bIsSoftwareTrigger & (rxData == 0x21)) {
								GenerateNoBarcodeReadEvent();	// 0x21 means "!" (no barcode is scanned)
								Log.d(LOG_TAG, "===== Invalid input ========");
							}	
						}
						break;

					case COMMAND_STATE:
						// Reply bytes stay in the buffer, and the first 0x21 or 0x40 ends the
						// command, so the acknowledgement is the last byte, which execCommand
						// strips. Any byte with either value ends the reply at that point.
						if (rxData == CMD_FAILED) {
							changeDeviceState(States.COMMAND_FAILED);
							_getDataCond.signal();
							_lastCommandState = States.COMMAND_FAILED;
						} else if (rxData == CMD_SUCCESSFUL) {
							changeDeviceState(States.COMMAND_SUCCESSFUL);
							_getDataCond.signal();
							_lastCommandState = States.COMMAND_SUCCESSFUL;
						}
						break;

					case NOTIFY_STATE:
						changeDeviceState(States.IDLE_STATE);
						_getDataCond.signal();
						_rxBufferPtr = 0;
						break;
						
					case WEDGE_STATE:
						if (_incomingData.IsPacket) {
							// After 4 bytes the 24-bit length is known, read high byte first from
							// bytes 1 to 3. Example: 0x03 0x00 0x01 0x2C gives 300, so the packet
							// completes when _rxBufferPtr reaches 302.
							if (_rxBufferPtr == 4) {
								_incomingData.TotalPacketLength = ((_rxBuffer[1] & 0xFF) << 16) | ((_rxBuffer[2] & 0xFF) << 8) | (_rxBuffer[3] & 0xFF);
								// A length that would not fit in _rxBuffer drops the packet at
								// once rather than letting it run into the overflow guard.
								if (_incomingData.TotalPacketLength + 2 > RX_BUFFER_SIZE) {
									Log.e(LOG_TAG, "Packet length exceeds the rx buffer size: " + _incomingData.TotalPacketLength);
									_incomingData.TotalPacketLength = 0;
									changeDeviceState(States.IDLE_STATE);
									_getDataCond.signal();
									_rxBufferPtr = 0;
									break;
								}
							}
							// createWedgeData runs one byte before the end, at _rxBufferPtr ==
							// length + 1, so the final byte is not part of what it reads.
							if (_incomingData.TotalPacketLength > 0 && _rxBufferPtr == (_incomingData.TotalPacketLength + 1)) {
								_wedgedData = createWedgeData();
							}

							if (_incomingData.TotalPacketLength > 0) {
								// The final byte dispatches the KDCData built one step earlier,
								// frees the buffer and returns to IDLE_STATE. A pointer already
								// past that point completes the packet the same way.
								if (_rxBufferPtr == (_incomingData.TotalPacketLength + 2)) {
									onDeviceDataReceived(_wedgedData);
									changeDeviceState(States.IDLE_STATE);
									_getDataCond.signal();
									_rxBufferPtr = 0;

								} else if (_rxBufferPtr > (_incomingData.TotalPacketLength + 2)) {
									onDeviceDataReceived(_wedgedData);
									changeDeviceState(States.IDLE_STATE);
									_getDataCond.signal();
									_rxBufferPtr = 0;
								}
							}
						}
						break;

					case DISCONNECT_STATE:
						if (rxData == NOTIFICATION) {
							changeDeviceState(States.IDLE_STATE);
							_getDataCond.signal();
							_rxBufferPtr = 0;
						}
						break;

					case SYNC_STATE:
						if (rxData == NOTIFICATION) {
							changeDeviceState(States.IDLE_STATE);
							_getDataCond.signal();
							_rxBufferPtr = 0;
						}
						break;

					// Between a successful acknowledgement and the caller resetting the state, a
					// further 0x40 empties the buffer instead of being kept as reply data; other
					// bytes still accumulate.
					case COMMAND_SUCCESSFUL:
						if (rxData == CMD_SUCCESSFUL) {
							_rxBufferPtr = 0;
						}
						break;
					// COMMAND_FAILED and any state without its own case: the byte stays stored,
					// but the machine drops back to IDLE_STATE and wakes any waiter.
					default:
						changeDeviceState(States.IDLE_STATE);
						_getDataCond.signal();
						break;
				}
				index++;
			}
		} finally {
			_lock.unlock();
		}
	}


    /**
     * Frame parser for POS models. _rxBufferPtr is its position in the current frame, and that
     * position survives between calls, so frames may arrive split or several to a call. A frame is
     * STX, then 'S' or 'E', then two bytes that KDCConverter.ToInt turns into the whole frame
     * length (header and CRC included), then the body, then a 2-byte CRC16 over everything before
     * it.
     */
    private void handleReceivedPOSData(final byte[]data, final int length) {

		if (LogUtils.LOGGING_ENABLED && Log.isLoggable(LOG_TAG_R, Log.DEBUG)) {
			for (int i=0; i<length; i++) {
				String msg = String.format("[%d][%d:%x]", i, data[i], data[i]);
		    	Log.d(LOG_TAG_R, "Received: " + msg);
			}
	    	Log.d(LOG_TAG_R, String.format("[State: "+_deviceState+"][Length: %d]", length));
		}

		_numberOfTries = 0; // when data is received, reset number of tries for version command.
		int index = 0;
		_lock.lock();
		try {
			while (length > index) {
				switch (_rxBufferPtr) {
					// At offset 0, bytes other than STX are discarded one by one, which
					// resynchronises on the next STX.
					case 0:	// start byte
						if (_isConnectionConfirmStage && data[index] == CMD_SUCCESSFUL) {
							Log.d(LOG_TAG, "Connection confirmed");
							_isConnectionConfirmStage = false;
							_rxBufferPtr = 0;
						} else if (data[index] != STX) {
							Log.d(LOG_TAG, String.format(Locale.US, "Invalid Data Received [%d:0x%x]", data[index], data[index]));
							_rxBufferPtr = 0;
						} else {
							_rxBuffer[_rxBufferPtr++] = data[index];
						}
						index++;

						break;
					// Any byte other than 'S' or 'E' abandons the frame, and the parser looks for
					// STX again.
					case 1:	// STS or ETS byte
						if( data[index] == 'S' || data[index] == 'E'){ // S: STS(in case that response is sent), E: ETS(in case that response means an error occurred.)
							_rxBuffer[_rxBufferPtr++] = data[index];
						}
						else{
							Log.d(LOG_TAG, "Invalid Data Received");
							_rxBufferPtr = 0;
						}
						index++;

						break;
					case 2:	// type byte
						// The byte at offset 2 is stored and becomes the first half of the frame
						// length.
						_rxBuffer[_rxBufferPtr++] = data[index++];
						break;
					// Both length bytes are now at offsets 2 and 3. Example: if ToInt gives 20,
					// the frame holds 20 bytes and its last two are the CRC over the first 18.
					case 3:	// length 1st byte
						_rxBuffer[_rxBufferPtr++] = data[index++];
						byte[] lengthOfMessageBytes = new byte[2];
						lengthOfMessageBytes[0] = _rxBuffer[2];
						lengthOfMessageBytes[1] = _rxBuffer[3];
						_lengthOfMessage = KDCConverter.ToInt(lengthOfMessageBytes);
						break;
					default:
						int num;
						// Copies as much of the body as this chunk holds, without going past the
						// frame end. Example: frame length 20, pointer 4, 30 bytes left in the
						// chunk; 16 are copied and the other 14 start the next frame on a later
						// pass. A length not above the pointer gives num <= 0, so one input byte
						// is skipped and the checks below reset.
						num = Math.min(length - index, _lengthOfMessage - _rxBufferPtr);

						LogUtils.LOGD(LOG_TAG, "Index: " + index + " lenOfMessage: " + _lengthOfMessage + " _rxBufferPtr: " + _rxBufferPtr + " num: "
								+ num);
						if (num > 0) {
							System.arraycopy(data, index, _rxBuffer, _rxBufferPtr, num);
							index += num;
							_rxBufferPtr += num;
						} else {
							index++;
						}
						if (_rxBufferPtr == _lengthOfMessage) {
							// CRC
							short crc = KDCUtils.CalculateCRC16(_rxBuffer, _rxBufferPtr - 2);
							byte[] crcSent = KDCConverter.To2ByteArray(crc);
							if (crcSent[0] == _rxBuffer[_rxBufferPtr-2] && crcSent[1] == _rxBuffer[_rxBufferPtr-1]) {
								// A valid 'S' frame in COMMAND_STATE is the awaited reply: it is
								// copied out, the waiter is signalled, and the parser resets.
								if (_deviceState == States.COMMAND_STATE && _rxBuffer[1] == 'S') {
									changeDeviceState(States.COMMAND_SUCCESSFUL);
									// The rx buffer is reused from index 0 for the next frame, so
									// the response is copied out first.
									_responseBuffer = new byte[_lengthOfMessage];
									System.arraycopy(_rxBuffer, 0, _responseBuffer, 0, _lengthOfMessage);
									_getDataCond.signal();
									_lastCommandState = States.COMMAND_SUCCESSFUL;
									_rxBufferPtr = 0;
									_lengthOfMessage = 0;
								} else if (_deviceState == States.COMMAND_STATE) {
									byte[] buffer = new byte[_rxBufferPtr];
									System.arraycopy(_rxBuffer, 0, buffer, 0, _rxBufferPtr);
									KPOSData posData = new KPOSData(buffer, buffer.length);
									onDeviceDataReceived(posData);
									_rxBufferPtr = 0;
									_lengthOfMessage = 0;
								} else if (_deviceState == States.IDLE_STATE) {
									if (_rxBuffer[1] == 'S') {
										Log.d(LOG_TAG, "Response message is not acceptable in the idle state.");
										_rxBufferPtr = 0;
										_lengthOfMessage = 0;
									} else {
										byte[] buffer = new byte[_rxBufferPtr];
										System.arraycopy(_rxBuffer, 0, buffer, 0, _rxBufferPtr);
										KPOSData posData = new KPOSData(buffer, buffer.length);
										onDeviceDataReceived(posData);
										_rxBufferPtr = 0;
										_lengthOfMessage = 0;
									}
								} else {
									_rxBufferPtr = 0;
									_lengthOfMessage = 0;
									Log.d(LOG_TAG, "This received data cannot be processed in [" + _deviceState + "].");
								}
							} else {
								// A CRC mismatch drops the whole frame. Nothing is signalled, so a
								// waiting command times out.
								Log.e(LOG_TAG, "CRC Error: " + String.format("%x %x", crcSent[0], crcSent[1]));
								_rxBufferPtr = 0;
								_lengthOfMessage = 0;
							}
						} else if (_rxBufferPtr > _lengthOfMessage) {
							// Safety reset in case the pointer ever passes the declared length.
							Log.e(LOG_TAG, "_rxBufferPtr can't be larger than lengthOfMessage. reset.");
							_rxBufferPtr = 0;
							_lengthOfMessage = 0;
						}
					}
				}
		} finally {
			_lock.unlock();
		}
	}


	/**
	 * Connect to paired bluetooth device
	 * @return boolean value true if connected
     */
	private boolean connect() {
	    // Blocks the calling thread in 10 ms steps until onConnectionChanged or connectionFailed
	    // clears waitForConnectionResponse; it has no timeout of its own. Stopping the link and
	    // clearing the cache first make the next state 3 event identify the reader from scratch.
	    boolean isConnected = false;
		_doNotReconnect = false;
		if (_connection != null) {
			_connection.stop();
			_connection.setCachedKDCDeviceInfo(null);
			waitForConnectionResponse = true;
			// _disconnect is cleared under the same monitor that configureKDCReader reads it with.
			synchronized (this) {
				_disconnect = false;
			}

			_connection.connect(_btDevice);
			// wait
			while (waitForConnectionResponse) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The return value is what the connection reports after the wait, not the event code
			// that ended it.
			isConnected = _connection.isConnected();
	    }
	    return isConnected;
	}

//endregion

    //region Connection

    //**********************************************
    //  Method:     connect (overload)
    //  Desc:       Connects to a BT Device,
    //              optionally forcing the
    //              disconnect first
    //**********************************************
    private void connect(BluetoothDevice btDevice, boolean bForce) {
        // Does not wait; the result arrives later through onConnectionChanged. The forced
        // disconnect stops the link even if it already reports closed, and then sleeps 1 s in
        // disconnect.
        Disconnect(bForce);
        synchronized (this) {
            _disconnect = false;
        }
        _btDevice = btDevice;
        _connection.connect(_btDevice);
    }


    //endregion

    //**********************************************
    //  Method:     Connect (overload)
    //  Desc:       Connects to the given
    //              BT Device
    //**********************************************
    public void Connect(BluetoothDevice btDevice) {
        // Public non-blocking connect. Disconnect first blocks about 1 s; after that the attempt
        // starts, and its result reaches the connection listener.
        Disconnect();

        synchronized (this) {
            _disconnect = false;
        }

        _btDevice = btDevice;

        _connection.connect(_btDevice);
    }


    //region Listening for incoming connection
    public void Listen() {
        // Clearing _btDevice first lets the state 3 event take the device from the incoming
        // connection.
        _btDevice = null;

        Disconnect();

        synchronized (this) {
            _disconnect = false;
        }

        _connection.start();
    }


    //endregion

    //region Private Connection Helper Methods
    private boolean configureKDCReader() {
        // Identifies the reader after a connection and prepares it for packet input. It returns
        // false only when no serial number could be read or the model is unknown, which makes
        // onConnectionChanged retry. A cached KDCDeviceInfo with a known model skips all the
        // commands.
        LogUtils.LOGD("KDCReader", "ConfigureKDCReader");
        int tryCount = 4;
        String serialNumber = null;
        if (_connection != null) {
            _kdcDeviceInfo = _connection.getCachedKDCDeviceInfo();
            if (_kdcDeviceInfo != null) {
                if (_kdcDeviceInfo.getModelConfig() == ModelConfig.UNKNOWN) {
                    //invalid device info
                    LogUtils.LOGD("KDCReader", "get Cached KDCDeviceInfo but invalid.");
                    _connection.setCachedKDCDeviceInfo(null);
                } else {
                    LogUtils.LOGD("KDCReader", "get Cached KDCDeviceInfo ");
                    return true;
                }
            }
        }

        // Up to 4 serial-number reads. While _kdcDeviceInfo is null each read takes the KDC path
        // and can last about 6 s: six 500 ms wake-ups, then a 3000 ms guard. A disconnect or
        // deactivation in between returns true, so no reconnect retry starts.
        for (int i = 0; i < tryCount; i++) {
            synchronized (this) {
                if (_disconnect || !_isActivated) {
                    LogUtils.LOGD("KDCReader", "configuring KDCReader has failed disconnect: " + _disconnect + " activate: " + _isActivated);
                    return true; // config state is changed --> configure will be failed.
                }
            }
            serialNumber = getSerialNumber();
            if (serialNumber != null) break;
        }

        if (serialNumber == null) return false;

        // KDCDeviceInfo derives the model from the serial number. From here on IsPOSSupported and
        // IsModel2D answer from it, so both the receive routing and the packet layout can switch.
        _kdcDeviceInfo = new KDCDeviceInfo(serialNumber);

        if (_kdcDeviceInfo.getModelConfig() == ModelConfig.UNKNOWN) {
            Log.e("KDCReader", "Detected as unknown device");
            _kdcDeviceInfo = null;
            return false;
        }

        if (!IsPOSSupported()) {
            Log.d("KDCReader", "Non POS device");

            // Non-POS setup, one command each: read the firmware version, then request
            // DataFormat.PACKET_DATA and record it, then packet output for MSR models and UID-only
            // output for NFC models.
            String firmware = getFirmwareVersion();
            if (_kdcDeviceInfo != null)
                _kdcDeviceInfo.setFirmwareVersion(firmware);

            setDataFormat(DataFormat.PACKET_DATA);

            if (_kdcDeviceInfo != null && _kdcDeviceInfo.IsMSR())
                SetMSRDataType(KDCConstants.MSRDataType.PACKET);

            if (_kdcDeviceInfo != null) {
                _kdcDeviceInfo.setDataFormat(DataFormat.PACKET_DATA);
            }

            if (_kdcDeviceInfo != null && _kdcDeviceInfo.IsNFC()) {
                EnableNFCUIDOnly(true);
            }

        } else {
            Log.d("KDCReader", "POS device");
        }

        // Bluetooth details come from _btDevice. If that throws, for example because _btDevice is
        // null, blanks are stored instead.
        if (_kdcDeviceInfo != null && _kdcDeviceInfo.IsBluetooth()) {
            try {
                _kdcDeviceInfo.setBluetoothName(_btDevice.getName());
                _kdcDeviceInfo.setBluetoothAddress(_btDevice.getAddress());
                if (!IsPOSSupported()) {
                    _kdcDeviceInfo.setBluetoothFirmware(GetBluetoothFirmwareVersion());
                }
            } catch (Exception e) {
                e.printStackTrace();
                _kdcDeviceInfo.setBluetoothName("");
                _kdcDeviceInfo.setBluetoothAddress("");
            }
        }

        // Caching on the connection lets a later configure call on the same connection return at
        // once.
        if (_connection != null) {
            _connection.setCachedKDCDeviceInfo(_kdcDeviceInfo);
        }

        return true;
    }


    //**********************************************
    //  Method:     IsConnected
    //  Desc:       Method to check if Reader is
    //              Connected
    //**********************************************
    public boolean IsConnected() {
        // Asks the transport; false after Dispose, when _connection is null.
        if (_connection != null) return _connection.isConnected();
        return false;
    }


    //endregion

    //region Closing Connection
    public void Disconnect() {
        // Blocks for about a second in disconnect() and clears _kdcDeviceInfo even when the reader
        // was already disconnected.
        Disconnect(false);
    }


    /**
     * The disconnect is marked under the monitor before the link stops, so a configureKDCReader
     * loop running on another thread stops querying.
     */
    private void Disconnect(boolean bForce) {
        synchronized (this) {
            _disconnect = true;
        }
        disconnect(bForce);
    }


    /**
     * Stops the link only if forced or still connected, but it always drops _kdcDeviceInfo and
     * sleeps 1000 ms, so every call blocks about a second.
     */
    private void disconnect(boolean forced) {
        if (_connection != null && (forced || _connection.isConnected())) {
            _doNotReconnect = true;// disconnected on purpose, do not reconnect

            _connection.stop();
            _connection.setCachedKDCDeviceInfo(null);
        }

        // Without device info, IsPOSSupported and every Is...Supported check return false until
        // the next configuration.
        _kdcDeviceInfo = null;
        sleep(1000);
    }

    //endregion

    //region Commands

    //region Configuration Commands

    String getFirmwareVersion() {
        // Returns the reply as text through getResult; configureKDCReader stores it in the device
        // info.
        KDCCommandResult result = execCommand(new KDCCommand("V"));
        return result.getResult();
    }


    String getSerialNumber() {
        // configureKDCReader treats a null result as a failed try and asks again.
        KDCCommandResult result = execCommand(new KDCCommand("M"));
        return result.getResult();
    }

    //endregion

    //region Lock/Unlock Commands
    public boolean EnableButtonLock(boolean isEnable) {
        // The flag travels in the command text itself: "GB1" or "GB0".
        KDCCommandResult result = execCommand(new KDCCommand(isEnable ? "GB1" : "GB0"));
        return result.getStatus();
    }


    public boolean EnableScanButtonLock(boolean isEnable) {
        // The argument is inverted: enabling the scan-button lock sends false, which matches
        // LockButtons sending 0 to lock.
        KDCCommandResult result = execCommand(new KDCCommand("GNS", !isEnable));
        return result.getStatus();
    }


    public boolean LockButtons(ButtonLockType buttonLockType) {
        KDCCommandResult result = null;

        // ALL_BUTTONS sends both commands and returns only the status of the second.
        switch (buttonLockType) {
            case UP_DOWN_SCAN:
                result = execCommand(new KDCCommand("GB1"));
                break;
            case SCAN_BUTTON_ONLY:
                result = execCommand(new KDCCommand("GNS", 0));
                break;
            case ALL_BUTTONS:
                result = execCommand(new KDCCommand("GB1"));
                result = execCommand(new KDCCommand("GNS", 0));
                break;
        }

        return result.getStatus();
    }


    public boolean UnlockButtons(ButtonLockType buttonLockType) {
        KDCCommandResult result = null;

        // Mirror of LockButtons; for ALL_BUTTONS too, only the second command's status is
        // returned.
        switch (buttonLockType) {
            case UP_DOWN_SCAN:
                result = execCommand(new KDCCommand("GB0"));
                break;
            case SCAN_BUTTON_ONLY:
                result = execCommand(new KDCCommand("GNS", 1));
                break;
            case ALL_BUTTONS:
                result = execCommand(new KDCCommand("GB0"));
                result = execCommand(new KDCCommand("GNS", 1));
                break;
        }

        return result.getStatus();
    }

    //endregion

    //region Device Commands
    public int GetBatteryLevel() {
        KDCCommandResult result = execCommand(new KDCCommand("B"));
        // Converts the raw reply with KDCConverter.ToInt32; the numeric getters below follow the
        // same pattern.
        return KDCConverter.ToInt32(result.getRawResult());
    }


    public boolean SetTime(Date dateTime) {
        // KDCCommand builds the command text from the Date.
        KDCCommandResult result = execCommand(new KDCCommand("C", dateTime));
        return result.getStatus();
    }


    public Date GetTime() {
        KDCCommandResult result = execCommand(new KDCCommand("c"));
        return KDCConverter.ToDateTime(result.getRawResult());
    }


    public boolean SyncSystemTime() {
        // Sends the phone's current local time through SetTime.
        return SetTime(new Date(System.currentTimeMillis()));
    }


    public boolean ResetSystemTime() {
        // Calendar months count from 0, hence 1 - 1 for the first month. Seconds are set, but the
        // milliseconds keep the value from getInstance().
        Calendar calendar = Calendar.getInstance();
        calendar.set(2000, 1 - 1, 1, 0, 0, 0);
        return SetTime(calendar.getTime());
    }


    public void SoftwareTrigger() {
        // The flag is set before sending, so a quick 0x21 reply is already recognised. The scan
        // result arrives later as a packet, not as a command reply.
        bIsSoftwareTrigger = true;
        execCommandNoWait(new KDCCommand("D"), true);
    }


    public boolean EraseMemory() {
        KDCCommandResult result = execCommand(new KDCCommand("E"));
        return result.getStatus();
    }


    public boolean EraseLastData() {
        KDCCommandResult result = execCommand(new KDCCommand("e"));
        return result.getStatus();
    }


    public boolean SetFactoryDefault() {
        KDCCommandResult result = execCommand(new KDCCommand("F"));
        return result.getStatus();
    }


    public int GetMemoryLeft() {
        KDCCommandResult result = execCommand(new KDCCommand("GnS1"));
        return KDCConverter.ToInt32(result.getRawResult());
    }


    public SleepTimeout GetSleepTimeout() {
        KDCCommandResult result = execCommand(new KDCCommand("GnTG"));
        // The raw reply is converted to an int, then mapped to the enum by
        // SleepTimeout.GetSleepTimeout; the other enum getters work the same way with their own
        // lookups.
        return SleepTimeout.GetSleepTimeout(KDCConverter.ToInt32(result.getRawResult()));
    }


    public boolean SetSleepTimeout(SleepTimeout sleepTimeout) {
        // Sends the enum's own GetSleepTimeout value, not its ordinal.
        KDCCommandResult result = execCommand(new KDCCommand("GnTS", sleepTimeout.GetSleepTimeout()));
        return result.getStatus();
    }


    public boolean EnableDisplayConnectionStatus(boolean displayConnectionStatusFlag) {
        KDCCommandResult result = execCommand(new KDCCommand("GC", displayConnectionStatusFlag));
        return result.getStatus();
    }


    public boolean LockDateTimeSetting(boolean isEnable) {
        KDCCommandResult result = execCommand(new KDCCommand("GD", isEnable));
        return result.getStatus();
    }


    public OperationMode GetKDCMode() {
        KDCCommandResult result = execCommand(new KDCCommand("GKG"));
        // The int reply is looked up through OperationMode.GetOperationMode.
        return OperationMode.GetOperationMode(KDCConverter.ToInt32(result.getRawResult()));
    }


    public boolean SetKDCMode(OperationMode operationMode) {
        KDCCommandResult result = execCommand(new KDCCommand("GKS", operationMode.GetMode()));
        return result.getStatus();
    }


    public boolean IsMenuBarcodeStateEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GnBG"));
        // Boolean getters convert the raw reply with KDCConverter.ToBoolean; a timeout leaves the
        // raw result null.
        return KDCConverter.ToBoolean(result.getRawResult());
    }


    public boolean EnableMenuBarcodeState(boolean enabled) {
        KDCCommandResult result = execCommand(new KDCCommand("GnBS", enabled));
        return result.getStatus();
    }


    public int GetCurrentDBMemorySize() {
        KDCCommandResult result = execCommand(new KDCCommand("GFM"));
        return KDCConverter.ToInt32(result.getRawResult());
    }


    //endregion

    //region Keypad Commands
    public boolean EnableEnterKeyFunction(boolean enableEnterKeyFunction) {
        KDCCommandResult result = execCommand(new KDCCommand("GESE", enableEnterKeyFunction));
        return result.getStatus();
    }


    public boolean IsEnterKeyFunctionEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GEGE"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }


    public boolean EnableExtendKeypad(boolean enableExtendKey) {
        KDCCommandResult result = execCommand(new KDCCommand("GESX", enableExtendKey));
        return result.getStatus();
    }


    public boolean IsExtendKeypadEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GEGX"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }


    public boolean EnableKeypad(boolean enable) {
        KDCCommandResult result = execCommand(new KDCCommand("GkNS", enable));
        return result.getStatus();
    }


    public boolean IsKeypadEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GkNG"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }


    public boolean EnablePortConnectionStatusMessage(boolean enablePortConnectionstatusDisplay) {
        // Sends the same "GC" command as EnableDisplayConnectionStatus.
        KDCCommandResult result = execCommand(new KDCCommand("GC", enablePortConnectionstatusDisplay));
        return result.getStatus();
    }

    //endregion

    //region MemoryConfiguration Commands

    public MemoryConfiguration GetMemoryConfiguration() {
        // Readers without flash, and readers not yet identified, skip the query and report
        // MEMORY_0P5M_3P5M.
        if (!IsFlashSupported()) {
            return MemoryConfiguration.MEMORY_0P5M_3P5M;
        }

        KDCCommandResult result = execCommand(new KDCCommand("GFCG"));
        return MemoryConfiguration.GetMemoryConfiguration(KDCConverter.ToInt32(result.getRawResult()));
    }


    public boolean SetMemoryConfiguration(MemoryConfiguration memoryConfiguration) {
        if (IsFlashSupported() && memoryConfiguration != null) {
            // The change is sent only after the "GFCC" confirmation command succeeds. A null
            // configuration or a reader without flash returns false without sending anything.
            if (confirmMemoryConfigurationChange()) {
                KDCCommandResult result = execCommand(new KDCCommand("GFCS", memoryConfiguration.GetMemoryConfiguration()));
                return result.getStatus();
            }
        }
        return false;
    }


    private boolean confirmMemoryConfigurationChange() {
        KDCCommandResult result = execCommand(new KDCCommand("GFCC"));
        return result.getStatus();
    }


    //endregion

    //region Display Commands
    public boolean EnableDisplayScroll(boolean scrollStatus) {
        KDCCommandResult result = null;
        result = execCommand(new KDCCommand(scrollStatus ? "GL1" : "GL0"));
        return result.getStatus();
    }


    public boolean IsScrollingEnabled() {
        KDCCommandResult result = null;
        result = execCommand(new KDCCommand("GL2"));
        // Passes 0x31 to KDCConverter.ToBoolean as the reference value for this reply.
        return KDCConverter.ToBoolean(result.getRawResult(), 0x31);
    }


    public boolean SetDisplayPosition(int row, int column) {
        KDCCommandResult result = execCommand(new KDCCommand("GM", row, column));
        return result.getStatus();
    }


    public boolean ClearDisplay() {
        KDCCommandResult result = execCommand(new KDCCommand("GMC0"));
        return result.getStatus();
    }


    public boolean DisplayBitmap(int bitmapIndex) {
        KDCCommandResult result = execCommand(new KDCCommand("GMd", bitmapIndex));
        return result.getStatus();
    }


    public boolean DisplayBitmapWithClearScreen(int bitmapIndex) {
        KDCCommandResult result = execCommand(new KDCCommand("GMD", bitmapIndex));
        return result.getStatus();
    }


    public boolean SetDisplayMessageFontSize(FontSize fontSize) {
        // FontSize goes out as its ordinal, so the order of the enum constants is part of the
        // command format.
        KDCCommandResult result = execCommand(new KDCCommand("GMf", fontSize.ordinal()));
        return result.getStatus();
    }


    public boolean SetDisplayMessageDuration(int messageDisplayDuration) {
        KDCCommandResult result = execCommand(new KDCCommand("GMS", messageDisplayDuration));
        return result.getStatus();
    }


    public boolean SetMessageTextAttribute(MessageTextAttribute messageTextAttribute) {
        // Only REVERSE_TEXT sends "1"; every other attribute sends "0".
        KDCCommandResult result = execCommand(new KDCCommand("GMR", messageTextAttribute == MessageTextAttribute.REVERSE_TEXT ? "1" : "0"));
        return result.getStatus();
    }


    public boolean SetDisplayMessage(String messageToDisplay) {
        // Sent through execCommandWoTerminator: the command bytes without a terminator, with the
        // same reply handling.
        KDCCommandResult result = execCommandWoTerminator(new KDCCommand("GMT", messageToDisplay));
        return result.getStatus();
    }


    public boolean EnablePartialDisplayMenuEntry(boolean partialDisplayMenuEntry) {
        KDCCommandResult result = execCommand(new KDCCommand(partialDisplayMenuEntry ? "Gpm1" : "Gpm0"));
        return result.getStatus();
    }


    public boolean SetPartialDataDisplayStartPosition(int partialDisplayStartPostion) {
        KDCCommandResult result = execCommand(new KDCCommand("Gps", partialDisplayStartPostion));
        return result.getStatus();
    }


    public boolean SetPartialDataDisplayLength(int partialDisplayDatalength) {
        KDCCommandResult result = execCommand(new KDCCommand("Gpl", partialDisplayDatalength));
        return result.getStatus();
    }

    //endregion

    //region Beeper Commands
    public Volume GetBeepVolume() {
        // Two commands. The beep switch is read first, and a disabled beeper reports Volume.NONE
        // without asking for the level.
        if (IsBeepSoundEnabled())
            return getBeeperVolume();

        // If not, report as none
        return Volume.NONE;
    }


    public void SetBeepVolume(Volume volume) {
        // NONE only switches the beeper off. Any other value switches it on, then sets the level;
        // neither status is returned.
        if (volume == Volume.NONE) {
            // If none, disable beeper
            EnableBeepSound(false);
        } else {
            EnableBeepSound(true);
            // Otherwise, set beeper volume
            setBeeperVolume(volume);
        }
    }


    Volume getBeeperVolume() {
        KDCCommandResult result = execCommand(new KDCCommand("Gb3"));
        // The raw level is shifted by 1 before the lookup, so a reply of 0 looks up Volume value
        // 1.
        return Volume.GetVolume(KDCConverter.ToInt32(result.getRawResult()) + 1);
    }


    boolean setBeeperVolume(Volume volume) {
        // Only LOW sends "GbV0"; every other volume sends "GbV1".
        KDCCommandResult result = execCommand(new KDCCommand(volume == Volume.LOW ? "GbV0" : "GbV1"));
        return result.getStatus();
    }


    public boolean EnableHighBeepVolume(boolean isEnable) {
        Volume volume;

        if (isEnable) {
            volume = Volume.HIGH;
        } else {
            volume = Volume.LOW;
        }

        // Maps the flag to HIGH or LOW and reuses setBeeperVolume.
        return setBeeperVolume(volume);
    }


    public boolean EnableBeepSound(boolean isEnable) {
        KDCCommandResult result = execCommand(new KDCCommand(isEnable ? "Gb1" : "Gb0"));
        return result.getStatus();
    }


    public boolean IsBeepSoundEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("Gb2"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }


    public boolean EnableBeepOnScan(boolean isEnable) {
        KDCCommandResult result = execCommand(new KDCCommand("GbSS", isEnable));
        return result.getStatus();
    }


    public boolean IsBeepOnScanEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GbSG"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }


    public boolean EnableVibrator(boolean isEnable) {
        KDCCommandResult result = execCommand(new KDCCommand("GbVS", isEnable));
        return result.getStatus();
    }


    public boolean IsVibratorEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("GbVG"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }

    //endregion

    //region Communication Commands with BlueTooth
    // Set BT AutoConnect function ON/OFF
    public boolean EnableBluetoothAutoConnect(boolean autoBTConnectON) {
        // The boolean argument is passed to KDCCommand, which puts it into the command text.
        KDCCommandResult result = execCommand(new KDCCommand("bT3", autoBTConnectON));
        return result.getStatus();
    }


    public boolean IsAutoConnectEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bT0"));
        // The "bT0" reply is shared by several getters, each passing its own value to
        // KDCConverter.ToBoolean: 0x08 here, then 0x10, 0x20, 0x04, 0x80 and 0x01 below. Each
        // getter sends the command again.
        return KDCConverter.ToBoolean(result.getRawResult(), 0x08);
    }


    // Set BT AutoPowerOn function ON/OFF
    public boolean EnableBluetoothAutoPowerOn(boolean autoBTPowerON) {
        KDCCommandResult result = execCommand(new KDCCommand("bT4", autoBTPowerON));
        return result.getStatus();
    }


    public boolean IsAutoPowerOnEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bT0"));
        return KDCConverter.ToBoolean(result.getRawResult(), 0x10);
    }


    // Set BT AutoPowerOff function ON/OFF
    public boolean EnableBluetoothAutoPowerOff(boolean autoBTPowerOff) {
        KDCCommandResult result = execCommand(new KDCCommand("bT5", autoBTPowerOff));
        return result.getStatus();
    }


    public boolean IsBluetoothAutoPowerOffEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bT0"));
        return KDCConverter.ToBoolean(result.getRawResult(), 0x20);
    }


    // Sets the BT Beep Warning function ON/OFF
    public boolean EnableBluetoothBeepWarning(boolean enableDisconnectionBeepWarning) {
        KDCCommandResult result = execCommand(new KDCCommand("bT6", enableDisconnectionBeepWarning));
        return result.getStatus();
    }


    public BluetoothAutoPowerOffDelay GetBluetoothAutoPowerOffTimeout() {
        KDCCommandResult result = execCommand(new KDCCommand("bT70"));
        // The int reply is mapped through
        // BluetoothAutoPowerOffDelay.GetBluetoothAutoPowerOffDelay.
        return BluetoothAutoPowerOffDelay.GetBluetoothAutoPowerOffDelay(KDCConverter.ToInt32(result.getRawResult()));
    }


    // bT71X ('X' is the timeout in minutes)
    public boolean SetBluetoothAutoPowerOffTimeout(BluetoothAutoPowerOffDelay bluetoothAutoPowerOffDelay) {
        // Sends the minutes as decimal text appended to "bT71".
        KDCCommandResult result = execCommand(new KDCCommand("bT71", "" + bluetoothAutoPowerOffDelay.GetMinutes()));
        return result.getStatus();
    }


    // Enable or disable reporting power-off of the scanner on Bluetooth
    public boolean EnableBluetoothPowerOffMessage(boolean btPowerMessageToHostOn) {
        KDCCommandResult result = execCommand(new KDCCommand(btPowerMessageToHostOn ? "bT81" : "bT80"));
        return result.getStatus();
    }


    public boolean IsPowerOffMessageEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bT0"));
        return KDCConverter.ToBoolean(result.getRawResult(), 0x04);
    }


    public String GetBluetoothMACAddress() {
        KDCCommandResult result = execCommand(new KDCCommand("bT9"));
        return result.getResult();
    }


    public BluetoothAutoPowerOnDelay GetBluetoothAutoPowerOnDelay() {
        KDCCommandResult result = execCommand(new KDCCommand("bTO0"));
        // Uses KDCConverter.ToInt rather than ToInt32 on the raw reply.
        return BluetoothAutoPowerOnDelay.GetBluetoothAutoPowerOnDelay(KDCConverter.ToInt(result.getRawResult()));
    }


    // bTO1X ('X' aka. index of BluetoothAutoPowerOnDelay)
    public boolean SetBluetoothAutoPowerOnDelay(BluetoothAutoPowerOnDelay delay) {
        // Sends the ordinal as text, so the order of BluetoothAutoPowerOnDelay constants is part
        // of the protocol.
        KDCCommandResult result = execCommand(new KDCCommand("bTO1", "" + delay.ordinal()));
        return result.getStatus();
    }


    // bTV - collect the bluetooth firmware version
    public String GetBluetoothFirmwareVersion() {
        KDCCommandResult result = execCommand(new KDCCommand("bTV"));
        return result.getResult();
    }


    //Set BT WakeupNull function ON/OFF
    public boolean EnableBluetoothWakeupNull(boolean BTWakeupNullON) {
        // Sends the same command strings as EnableWakeupLeadingNullBytes.
        KDCCommandResult result = execCommand(new KDCCommand(BTWakeupNullON ? "bTW1" : "bTW0"));
        return result.getStatus();
    }


    public boolean IsWakeupNullsEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bT0"));
        return KDCConverter.ToBoolean(result.getRawResult(), 0x80);
    }


    public boolean EnableBluetoothToggle(boolean isEnable) {
        KDCCommandResult result = execCommand(new KDCCommand("bTHA", isEnable));
        return result.getStatus();
    }


    public boolean IsBluetoothToggleEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bT0"));
        return KDCConverter.ToBoolean(result.getRawResult(), 0x01);
    }


    // Allow or restrict the disconnect button to disconnect Bluetooth
    public boolean EnableBluetoothDisconnectButton(boolean isEnable) {
        KDCCommandResult result = execCommand(new KDCCommand("bTdS", isEnable));
        return result.getStatus();
    }


    public boolean IsBluetoothDisconnectButtonEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bTdG"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }
    //endregion



	public int GetMinimumBarcodeLength(){
		KDCCommandResult resBarcodeLength = execCommand(new KDCCommand("l"));
		// Numeric reply through ToInt32, like the other counters and lengths.
		return KDCConverter.ToInt32(resBarcodeLength.getRawResult());
	}


	public boolean SetMinimumBarcodeLength(int minimumBarcodeLength){
		KDCCommandResult res = execCommand(new KDCCommand("L", minimumBarcodeLength));
		return res.getStatus();
	}


	public int GetNumberOfStoredBarcode(){
		KDCCommandResult resNumberOfStoredBarcode = execCommand(new KDCCommand("N"));
		return KDCConverter.ToInt32(resNumberOfStoredBarcode.getRawResult());
	}


	/**
	 * Fetches every stored record on a new thread. Records arrive through the data listeners, not
	 * as a return value. A fetch already running is interrupted, which ends it at its next 10 ms
	 * sleep.
	 */
	public void GetStoredDataSingle(){
		Log.d("KDCReader", "GetStoredDataSingle");
		if(getStoredDataSingleThread != null){
			getStoredDataSingleThread.interrupt();
			getStoredDataSingleThread = null;
		}
		getStoredDataSingleThread = new GetStoredDataSingleThread();
		getStoredDataSingleThread.start();
	}


	/**
	 * If no device info exists yet, a second command (the serial number) builds one, so Initialize
	 * can interpret the option bytes for the model.
	 */
	public KDCBarcodeOption GetBarcodeOption(){
		KDCCommandResult resBarcodeOption = execCommand(new KDCCommand("o"));
		KDCBarcodeOption kdcBarcodeOption = new KDCBarcodeOption(resBarcodeOption.getRawResult());

		if (_kdcDeviceInfo == null)
			_kdcDeviceInfo = new KDCDeviceInfo(this.getSerialNumber());

		kdcBarcodeOption.Initialize(_kdcDeviceInfo);

		return kdcBarcodeOption;
	}


	public boolean SetBarcodeOption(KDCBarcodeOption barcodeOption, KDCDeviceInfo kdcDeviceInfo){
		KDCCommandResult res = execCommand(new KDCCommand("O", barcodeOption.GetCommand(kdcDeviceInfo), 500));
		return res.getStatus();
	}


	public boolean DisableAllOptions(){
		// Eight zero bytes. Without device info nothing is sent and false is returned.
		byte[] disabledAllSymbol = new byte[8];
		Arrays.fill(disabledAllSymbol, (byte) 0);
		return (_kdcDeviceInfo != null && SetBarcodeOption(new KDCBarcodeOption(disabledAllSymbol), _kdcDeviceInfo));
	}


	public boolean EnableAllOptions(){
		byte[] enabledAllSymbol;

		// 2D models take 8 bytes built from two ints, other models 4 bytes from one. ByteBuffer
		// writes big-endian, and putInt(4, …) fills bytes 4 to 7. Without device info IsModel2D is
		// false and the call returns false without sending.
		if (IsModel2D())
			enabledAllSymbol = ByteBuffer.allocate(8).putInt(0x80100008).putInt(4, 0x4444E63).array();
		else
			enabledAllSymbol = ByteBuffer.allocate(4).putInt(0xFC8FE01).array();

		return (_kdcDeviceInfo != null && SetBarcodeOption(new KDCBarcodeOption(enabledAllSymbol), _kdcDeviceInfo));
	}


	public KDCSymbology GetSymbology(){
		KDCCommandResult resSymbology = execCommand(new KDCCommand("s"));
		// Same pattern as GetBarcodeOption: one query, plus a serial-number query when the device
		// info is missing.
		KDCSymbology kdcSymbology = new KDCSymbology(resSymbology.getRawResult());

		if (_kdcDeviceInfo == null)
			_kdcDeviceInfo = new KDCDeviceInfo(this.getSerialNumber());

		kdcSymbology.Initialize(_kdcDeviceInfo);

		return kdcSymbology;
	}


	public boolean SetSymbology(KDCSymbology symbology, KDCDeviceInfo kdcDeviceModelID){
		KDCCommandResult res = execCommand(new KDCCommand("S", symbology.GetCommand(kdcDeviceModelID), 500));
		return res.getStatus();
	}


	public boolean DisableAllSymbologies(){
		byte[] disabledAllSymbol = new byte[8];
		Arrays.fill(disabledAllSymbol, (byte) 0);
		// Eight zero bytes; returns false without sending when the device info is missing.
		return (_kdcDeviceInfo != null && SetSymbology(new KDCSymbology(disabledAllSymbol), _kdcDeviceInfo));
	}


	public boolean EnableAllSymbologies(){
		byte[] enabledAllSymbol;

		// Same byte layout as EnableAllOptions: 8 bytes for 2D models, 4 otherwise, big-endian.
		if (IsModel2D())
			enabledAllSymbol = ByteBuffer.allocate(8).putInt(0x1FFFFFF).putInt(4, 0x1FF7FF).array();
		else
			enabledAllSymbol = ByteBuffer.allocate(4).putInt(0xFFFFF).array();

		return (_kdcDeviceInfo != null && SetSymbology(new KDCSymbology(enabledAllSymbol), _kdcDeviceInfo));
	}


	public int GetScanTimeout(){
		KDCCommandResult resScanTimeout = execCommand(new KDCCommand("t"));
		return KDCConverter.ToInt32(resScanTimeout.getRawResult());
	}


	public boolean SetScanTimeout(int scanTimeout){
		// Clamped to 100..10000 before sending: 50 is sent as 100 and 20000 as 10000.
		if (scanTimeout < 100)
			scanTimeout = 100;
		else if (scanTimeout > 10000)
			scanTimeout = 10000;

		KDCCommandResult res = execCommand(new KDCCommand("T", scanTimeout));
		return res.getStatus();
	}


	public boolean SetDataProcessMode(KDCConstants.DataProcess dataProcess){
		// The ordinal is sent as text; the KDCConstants enum order is part of the command.
		KDCCommandResult res = execCommand(new KDCCommand("U", dataProcess.ordinal() + ""));
		return res.getStatus();
	}


	public KDCConstants.DataProcess GetDataProcessMode(){
		KDCCommandResult resDataProcess = execCommand(new KDCCommand("u"));
		return KDCConstants.DataProcess.GetDataProcess(KDCConverter.ToInt32(resDataProcess.getRawResult()));
	}


	boolean setDataFormat(KDCConstants.DataFormat dataFormat){
		// After the set, the format is read back with a second command and cached in
		// _kdcDeviceInfo, so GetCurrentDataFormat shows what the reader reports.
		KDCCommandResult res = execCommand(new KDCCommand("w", dataFormat.ordinal()));
		if (_kdcDeviceInfo != null)
			_kdcDeviceInfo.setDataFormat(this.GetDataFormat());

		return res.getStatus();
	}


	public KDCConstants.DataFormat GetDataFormat(){
		KDCCommandResult resDataFormat = execCommand(new KDCCommand("GnF"));
		return KDCConstants.DataFormat.GetDataFormat(KDCConverter.ToInt32(resDataFormat.getRawResult()));
	}


	public String GetDataPrefix(){
		KDCCommandResult resDataPrefix = execCommand(new KDCCommand("GEGP"));
		return resDataPrefix.getResult();
	}


	public boolean SetDataPrefix(String prefix){
		// The prefix length is passed ahead of the text, and the command goes out through
		// execCommandWoTerminator. A null prefix throws at prefix.length().
		KDCCommandResult res = execCommandWoTerminator(new KDCCommand("GESP", prefix.length(), prefix));
		return res.getStatus();
	}


	public String GetDataSuffix(){
		KDCCommandResult resSuffix = execCommand(new KDCCommand("GEGS"));
		return resSuffix.getResult();
	}


	public boolean SetDataSuffix(String suffix){
		// Same form as SetDataPrefix, for the suffix.
		KDCCommandResult res = execCommandWoTerminator(new KDCCommand("GESS", suffix.length(), suffix));
		return res.getStatus();
	}


	public boolean SetAIMIDSetting(KDCConstants.AIMIDStatus position){
		KDCCommandResult res = execCommand(new KDCCommand("GESA", position.GetAIMIDStatus()));
		return res.getStatus();
	}


	public KDCConstants.AIMIDStatus GetAIMIDSetting(){
		KDCCommandResult resAIMID = execCommand(new KDCCommand("GEGA"));
		return KDCConstants.AIMIDStatus.GetAIMIDStatus(KDCConverter.ToInt32(resAIMID.getRawResult()));
	}


	public KDCPartialDataOptions GetBarcodePartialDataOption(){
		// Three separate commands, read in the constructor's argument order.
		return new KDCPartialDataOptions(GetPartialDataStartPosition(), GetPartialDataLength(), GetPartialDataAction());
	}


	public void SetBarcodePartialDataOption(KDCPartialDataOptions kdcPartialDataOption){
		// Three commands sent in order; their statuses are not returned.
		SetPartialDataStartPosition(kdcPartialDataOption.GetStartingPosition());
		SetPartialDataLength(kdcPartialDataOption.GetLength());
		SetPartialDataAction(kdcPartialDataOption.GetDataAction());
	}


	public boolean SetPartialDataStartPosition(int position){
		KDCCommandResult res = execCommand(new KDCCommand("GESO", position));
		return res.getStatus();
	}


	public int GetPartialDataStartPosition(){
		KDCCommandResult resPDStartPosition = execCommand(new KDCCommand("GEGO"));
		return KDCConverter.ToInt32(resPDStartPosition.getRawResult());
	}


	public boolean SetPartialDataLength(int partialDataLength){
		KDCCommandResult res = execCommand(new KDCCommand("GESL", partialDataLength));
		return res.getStatus();
	}


	public int GetPartialDataLength(){
		KDCCommandResult resPDLength = execCommand(new KDCCommand("GEGL"));
		return KDCConverter.ToInt32(resPDLength.getRawResult());
	}


	public boolean SetPartialDataAction(KDCConstants.PartialDataAction actionFlag){
		KDCCommandResult res = execCommand(new KDCCommand("GEST", actionFlag.ordinal()));
		return res.getStatus();
	}


	public KDCConstants.PartialDataAction GetPartialDataAction(){
		KDCCommandResult resActionFlag = execCommand(new KDCCommand("GEGT"));
		return KDCConstants.PartialDataAction.GetActionFlag(KDCConverter.ToInt32(resActionFlag.getRawResult()));
	}


	public boolean IsDuplicateCheckEnabled(){
		KDCCommandResult resDup = execCommand(new KDCCommand("GnDG"));
		return KDCConverter.ToBoolean(resDup.getRawResult());
	}


	public boolean EnableDuplicateCheck(boolean duplicateCheckON){
		KDCCommandResult res = execCommand(new KDCCommand(duplicateCheckON ? "GnDS1" : "GnDS0"));
		return res.getStatus();
	}


	public boolean IsAutoEraseEnabled(){
		KDCCommandResult resAutoErase = execCommand(new KDCCommand("GnEG"));
		return KDCConverter.ToBoolean(resAutoErase.getRawResult());
	}


	public boolean EnableAutoErase(boolean autoEraseON){
		KDCCommandResult res = execCommand(new KDCCommand(autoEraseON?"GnES1":"GnES0"));
		return res.getStatus();
	}


	public boolean IsMSRErrorBeepEnabled(){
		// On readers without MSR, or not yet identified, the call returns false without sending.
		if (!IsMSRSupported())
			return false;

		KDCCommandResult resMSRError = execCommand(new KDCCommand("GnMBG"));
		return KDCConverter.ToBoolean(resMSRError.getRawResult());
	}


	public boolean EnableMSRErrorBeep(boolean enableMSRBeep){
		if (!IsMSRSupported())
			return false;

		KDCCommandResult res = execCommand(new KDCCommand("GnMBS", enableMSRBeep));
		return res.getStatus();
	}


	public KDCConstants.MSRDataType GetMSRDataType(){
		KDCCommandResult resMSRData = execCommand(new KDCCommand("GnMDG"));
		return KDCConstants.MSRDataType.GetMSRDataType(KDCConverter.ToInt32(resMSRData.getRawResult()));
	}


	public boolean SetMSRDataType(KDCConstants.MSRDataType type){
		KDCCommandResult res = execCommand(new KDCCommand("GnMDS", type.ordinal()));
		return res.getStatus();
	}


	public KDCConstants.MSRDataEncryption GetMSRDataEncryption(){
		KDCCommandResult resEncryptMSR = execCommand(new KDCCommand("GnMEG"));
		return KDCConstants.MSRDataEncryption.GetMSRDataEncryption(KDCConverter.ToInt32(resEncryptMSR.getRawResult()));
	}


	public boolean SetMSRDataEncryption(KDCConstants.MSRDataEncryption encryption){
		KDCCommandResult res = execCommand(new KDCCommand("GnMES", encryption.ordinal()));
		return res.getStatus();
	}


	public KDCConstants.MSRTrackSeparator GetMSRTrackSeparator(){
		KDCCommandResult resSeparator = execCommand(new KDCCommand("GnMSG"));
		return KDCConstants.MSRTrackSeparator.GetMSRTrackSeparator(KDCConverter.ToInt32(resSeparator.getRawResult()));
	}


	public boolean SetMSRTrackSeparator(KDCConstants.MSRTrackSeparator separator){
		KDCCommandResult res = execCommand(new KDCCommand("GnMSS", separator.ordinal()));
		return res.getStatus();
	}


	public KDCMSRTrack GetMSRTrackSelection(){
		KDCCommandResult res = execCommand(new KDCCommand("GnMTG"));
		return new KDCMSRTrack(res.getRawResult());
	}


	public boolean SetMSRTrackSelection(KDCMSRTrack tracks){
		// The track selection goes out as the hex string that KDCConverter.ToHexString makes of
		// GetTracks().
		KDCCommandResult res = execCommand(new KDCCommand("GnMTS", KDCConverter.ToHexString(tracks.GetTracks())));
		return res.getStatus();
	}


	public boolean FinishSynchronization(){
		KDCCommandResult res = execCommand(new KDCCommand("GS0"));
		return res.getStatus();
	}


	public boolean StartSynchronization(){
		KDCCommandResult res = execCommand(new KDCCommand("GS1"));
		return res.getStatus();
	}


	public boolean SetDataTerminator(KDCConstants.DataTerminator terminator){
		KDCCommandResult res = execCommand(new KDCCommand("GTS", terminator.ordinal()));
		return res.getStatus();
	}


	public KDCConstants.DataTerminator GetDataTerminator(){
		KDCCommandResult res = execCommand(new KDCCommand("GTG"));
		// The reply is mapped from its text form, not from an int.
		return KDCConstants.DataTerminator.GetDataTerminator(res.getResult());
	}


	public KDCConstants.RereadDelay GetAutoTriggerRereadDelay(){
		KDCCommandResult res = execCommand(new KDCCommand("GtGD"));
		return KDCConstants.RereadDelay.GetRereadDelay(KDCConverter.ToInt32(res.getRawResult()));
	}


	public boolean SetAutoTriggerRereadDelay(KDCConstants.RereadDelay delay){
		KDCCommandResult res = execCommand(new KDCCommand("GtSD", delay.ordinal()));
		return res.getStatus();
	}


	public int IsAutoTriggerEnabled(){
		KDCCommandResult resAutoETrigger = execCommand(new KDCCommand("GtGM"));
		// -1 means the reply was missing or not 4 bytes long. Otherwise the value is whatever
		// ToInt decodes, not just 0 or 1.
		if (resAutoETrigger.getRawResult() == null || resAutoETrigger.getRawResult().length != 4)
			return -1;
		// The getters below pass enum ordinals or GetX values as shown; replies map back through
		// the matching static lookup.
		return KDCConverter.ToInt(resAutoETrigger.getRawResult());
	}


	public boolean EnableAutoTrigger(boolean autoTriggerON){
		KDCCommandResult res = execCommand(new KDCCommand(autoTriggerON?"GtSM1":"GtSM0"));
		return res.getStatus();
	}


	public boolean SetMenuPassword(String password){
		// null or "0" sends "GW0" as it stands. Any other password must be exactly 5 characters,
		// is upper-cased, and every character must be known to PasswordValue; for example "ab12c"
		// is sent as "AB12C" only if all five map.
		if (password == null || password.equals("0")) {
			KDCCommandResult res = execCommand(new KDCCommand("GW0", password));
			return res.getStatus();
		}
		if (password.length() != 5)
			return false;
		password = password.toUpperCase();
		for(int i=0; i<5; i++){
			if (KDCConstants.PasswordValue.GetPasswordValue(password.charAt(i)) == null)
				return false;
		}
		KDCCommandResult res = execCommand(new KDCCommand("GW1", password));
		return res.getStatus();
	}


	public boolean EnableAutoMenuExit(boolean autoExitMenuON){
		KDCCommandResult res = execCommand(new KDCCommand(autoExitMenuON?"GX1":"GX0"));
		return res.getStatus();
	}


	public boolean IsAutoMenuExitEnabled(){
		KDCCommandResult resAutoExitMenu = execCommand(new KDCCommand("GX2"));
		return KDCConverter.ToBoolean(resAutoExitMenu.getRawResult());
	}


	public boolean SetDisplayFormat(KDCConstants.DisplayFormat displayFormat){
		KDCCommandResult res = execCommand(new KDCCommand("GY", displayFormat.GetDisplayFormat()));
		return res.getStatus();
	}


	public boolean EnableGPSModulePower(boolean powerFlag){
		KDCCommandResult res = execCommand(new KDCCommand("GG1", powerFlag));
		return res.getStatus();
	}


	public boolean EnableGPSBypassDataMode(boolean byPassDataFlag){
		KDCCommandResult res = execCommand(new KDCCommand("GG2", byPassDataFlag));
		return res.getStatus();
	}


	public boolean ResetGPSModule(){
		KDCCommandResult res = execCommand(new KDCCommand("GG3"));
		return res.getStatus();
	}


	public boolean GPSAcquireTest(){
		KDCCommandResult res = execCommand(new KDCCommand("GG4"));
		return res.getStatus();
	}


	public boolean EnableGPSAutoPowerOff(boolean autoPowerOffFlag){
		KDCCommandResult res = execCommand(new KDCCommand("GG5", autoPowerOffFlag));
		return res.getStatus();
	}


	public KDCConstants.GPSPowerMode GetGPSPowerMode(){
		KDCCommandResult res = execCommand(new KDCCommand("GG6G"));
		return KDCConstants.GPSPowerMode.GetGPSPowerMode(KDCConverter.ToInt32(res.getRawResult()));
	}


	public boolean SetGPSPowerMode(KDCConstants.GPSPowerMode mode){
		KDCCommandResult res = execCommand(new KDCCommand("GG6S", mode.GetGPSPowerMode()));
		return res.getStatus();
	}


	/**
	 * This getter and GetAutoPowerOffTimeout send the same "GG7G" command, and the two timeout
	 * setters both send "GG7S".
	 */
	public int GetGPSAutoPowerOffTimeout(){
		KDCCommandResult res = execCommand(new KDCCommand("GG7G"));
		return KDCConverter.ToInt32(res.getRawResult());
	}


	public int GetAutoPowerOffTimeout(){
		KDCCommandResult res = execCommand(new KDCCommand("GG7G"));
		return KDCConverter.ToInt32(res.getRawResult());
	}


	public boolean SetGPSAutoPowerOffTimeout(int timeout){
		KDCCommandResult res = execCommand(new KDCCommand("GG7S", timeout));
		return res.getStatus();
	}


	public boolean SetAutoPowerOffTimeout(int timeout){
		KDCCommandResult res = execCommand(new KDCCommand("GG7S", timeout));
		return res.getStatus();
	}


	public boolean SetNFCDataFormat(KDCConstants.NFCDataFormat nfcDataFormat){
		// The ordinal is sent as text; the NFCDataFormat order is part of the command.
		KDCCommandResult res = execCommand(new KDCCommand("GRDS", nfcDataFormat.ordinal()+""));
		return res.getStatus();
	}


	public KDCConstants.NFCDataFormat GetNFCDataFormat(){
		KDCCommandResult res = execCommand(new KDCCommand("GRDG"));
		return KDCConstants.NFCDataFormat.GetNFCDataFormat(KDCConverter.ToInt32(res.getRawResult()));
	}


	public boolean IsNFCPowerEnabled(){
		// Returns false without sending on readers without NFC or not yet identified.
		if (!IsNFCSupported())
			return false;

		KDCCommandResult res = execCommand(new KDCCommand("GRNG"));
		return KDCConverter.ToBoolean(res.getRawResult());
	}


	public boolean EnableNFCPower(boolean enableNFCPower){
		if (!IsNFCSupported())
			return false;

		KDCCommandResult res = execCommand(new KDCCommand("GRNS", enableNFCPower));
		return res.getStatus();
	}


	public boolean IsNFCUIDOnlyEnabled(){
		KDCCommandResult res = execCommand(new KDCCommand("GRFG"));
		return KDCConverter.ToBoolean(res.getRawResult());
	}


	public boolean EnableNFCUIDOnly(boolean enableNFCUIDOnly){
		KDCCommandResult res = execCommand(new KDCCommand("GRFS", enableNFCUIDOnly));
		return res.getStatus();
	}


	public boolean IsNFCExtendedFormatEnabled(){
		KDCCommandResult res = execCommand(new KDCCommand("GRfG"));
		return KDCConverter.ToBoolean(res.getRawResult());
	}


	public boolean EnableNFCExtendedFormat(boolean enableNFCExtendedFormat){
		KDCCommandResult res = execCommand(new KDCCommand("GRfS", enableNFCExtendedFormat));
		return res.getStatus();
	}


	public boolean WriteNDEFDataToNFCTag(byte[] nfcNDEFData){
		if (!IsNFCSupported())
			return false;


		if (nfcNDEFData == null || nfcNDEFData.length < 1)
			return false;

		final int HEADER_LENGTH = 2, TRAILER_LEGNTH = 1;

		byte[] nfcData = new byte[HEADER_LENGTH + nfcNDEFData.length + TRAILER_LEGNTH];

		// NDEF TLV: type 0x03, length, message, terminator 0xFE
		nfcData[0] = 0x03;
		// The length is a single byte, so only the low 8 bits of the message length go out; a
		// 300-byte message gets 44.
		nfcData[1] = (byte)(nfcNDEFData.length);
		System.arraycopy(nfcNDEFData, 0, nfcData, HEADER_LENGTH, nfcNDEFData.length);
		nfcData[HEADER_LENGTH + nfcNDEFData.length] = (byte) 0xFE;

		// Returns true once the command has been issued; the reply status is not consulted.
		execCommand(new KDCCommand("GRW", nfcData.length, nfcData));
		return true;
	}


	public boolean WriteBinaryDataToNFCTag(byte[] nfcData, int nfcDataLength){
		if (!IsNFCSupported())
			return false;

		// nfcDataLength is passed to the command together with the whole array.
		if (nfcData == null || nfcDataLength < 1)
			return false;

		execCommand(new KDCCommand("GRW", nfcDataLength, nfcData));
		return true;
	}


	/**
	 * Stores decryption settings locally; no command is sent unless key is null, in which case the
	 * key is read from the reader. Disabling keeps the previous key bytes. If no key can be
	 * obtained, decryption stays off and false is returned.
	 */
	public boolean EnableDecryptMSRData(boolean isEnable, String key, KDCConstants.AESBitLengths length){
		if(!IsMSRSupported())
			return false;

		boolean bRet = true;
		isDecryptEnabled = isEnable;
		if (isDecryptEnabled){
			if (key == null)
				key = GetAESKey();
			if (key != null)
			{
				aesBitLengths = length;
				switch (aesBitLengths){
					case AES_192_BITS:
						aesKey = new byte[24];
						break;
					case AES_256_BITS:
						aesKey = new byte[32];
						break;
					default:
						aesKey = new byte[16];
						break;
				}

				Arrays.fill(aesKey, (byte) 0);
				// The key's bytes in the platform charset are copied into the zeroed array, cut or
				// padded to the array length. Example: a 10-character ASCII key with 128 bits
				// gives 10 key bytes and 6 zero bytes.
				System.arraycopy(key.getBytes(), 0, aesKey, 0, Math.min(key.getBytes().length, aesKey.length));
			}
			else
			{
				isDecryptEnabled = false;
				bRet = false;
			}
		}

		return bRet;
	}


    public String GetAESKey(){
		if(!IsMSRSupported())
			return null;
		// Returns the reply text; null on readers without MSR.
		KDCCommandResult res = execCommand(new KDCCommand("GnMKG"));
		return res.getResult();
    }


    public boolean SetAESKey(String aesKey){
		if(!IsMSRSupported())
			return false;

		if (aesKey == null)
			return false;

		// Payload: the key length passed through KDCConverter.ToHexString as a byte, then '#',
		// then the key text.
		KDCCommandResult res = execCommand(new KDCCommand("GnMKS", KDCConverter.ToHexString((byte)aesKey.length()) + "#" + aesKey));
		return res.getStatus();
    }


    public KDCConstants.AESBitLengths GetAESKeyLength(){
		KDCCommandResult res = execCommand(new KDCCommand("GnMkG"));
		// Unlike the setter, this read is not gated on MSR support.
		return KDCConstants.AESBitLengths.GetAESBitLengths(KDCConverter.ToInt32(res.getRawResult()));
    }


    public boolean SetAESKeyLength(KDCConstants.AESBitLengths keyLength){
		if(!IsMSRSupported())
			return false;

		KDCCommandResult res = execCommand(new KDCCommand("GnMkS", keyLength.ordinal()));
		return res.getStatus();
    }


    public KDCPartialDataOptions GetMSRPartialDataOption() {
        // Returns null on readers without MSR; otherwise it sends three commands.
        if (!IsMSRSupported()) return null;

            KDCPartialDataOptions kdcPartialDataOption = new KDCPartialDataOptions(GetPartialDataMSRStartPosition(),GetPartialDataMSRLength(), GetPartialDataMSRAction());
            return kdcPartialDataOption;
    }


    public void SetMSRPartialDataOption(KDCPartialDataOptions kdcPartialDataOption){
        if (!IsMSRSupported()) return;

        SetPartialDataMSRStartPosition(kdcPartialDataOption.GetStartingPosition());
        SetPartialDataMSRLength(kdcPartialDataOption.GetLength());
        SetPartialDataMSRAction(kdcPartialDataOption.GetDataAction());
    }



    public int GetPartialDataMSRStartPosition() {
        // Returns -1 without sending on readers without MSR.
        if (!IsMSRSupported()) return -1;

            KDCCommandResult result = execCommand(new KDCCommand("GnMPOG"));
            return KDCConverter.ToInt32(result.getRawResult());
    }


    public boolean SetPartialDataMSRStartPosition(int partialMSRStartPostion){
        if (!IsMSRSupported()) return false;

            KDCCommandResult result = execCommand(new KDCCommand("GnMPOS", partialMSRStartPostion));
            return result.getStatus();
    }


    public KDCConstants.PartialDataAction GetPartialDataMSRAction(){
            KDCCommandResult result = execCommand(new KDCCommand("GnMPTG"));
            return KDCConstants.PartialDataAction.GetActionFlag(KDCConverter.ToInt32(result.getRawResult()));
    }


    public boolean SetPartialDataMSRAction(KDCConstants.PartialDataAction msrPartialDataAction){
        if (!IsMSRSupported()) return false;

            KDCCommandResult result = execCommand(new KDCCommand("GnMPTS", msrPartialDataAction.ordinal()));return result.getStatus();
    }


    public int GetPartialDataMSRLength(){
        if (!IsMSRSupported()) return -1;

            KDCCommandResult result = execCommand(new KDCCommand("GnMPLG"));
            return KDCConverter.ToInt32(result.getRawResult());
    }


    public boolean SetPartialDataMSRLength(int msrPartialDataLength){
        if (!IsMSRSupported()) return false;

            // The length goes out as the hex string from KDCConverter.ToHexString, not as decimal.
            KDCCommandResult result = execCommand(new KDCCommand("GnMPLS", KDCConverter.ToHexString(msrPartialDataLength)));
            return result.getStatus();
    }


    public KDCConstants.MSRCardType GetMSRCardType(){
            KDCCommandResult result = execCommand(new KDCCommand("GnMYG"));
            return KDCConstants.MSRCardType.GetMSRCardType(KDCConverter.ToInt32(result.getRawResult()));
    }


    public boolean SetMSRCardType(KDCConstants.MSRCardType msrCardType){
        if (!IsMSRSupported()) return false;

            // Sends the ordinal as text; the MSRCardType order is part of the command.
            KDCCommandResult result = execCommand(new KDCCommand("GnMYS", "" + msrCardType.ordinal()));
            return result.getStatus();
    }


    public boolean SetFailureAlertBeep(){
            KDCCommandResult result = execCommand(new KDCCommand("GMB0"));
            return result.getStatus();
    }


    public boolean SetSuccessAlertBeep(){
            KDCCommandResult result = execCommand(new KDCCommand("GMB1"));
            return result.getStatus();
    }


    public boolean SetCustomBeepTone(int onTime, int offTime, int repeat){
            // The three timings are passed to KDCCommand in on, off, repeat order.
            KDCCommandResult result = execCommand(new KDCCommand("GMBC", onTime, offTime, repeat));
            return result.getStatus();
    }


    public boolean SetCustomVibration(int onTime, int offTime, int repeat){
            KDCCommandResult result = execCommand(new KDCCommand("GMVC", onTime, offTime, repeat));
            return result.getStatus();
    }


    public boolean SetLEDState(KDCConstants.LEDState ledState){
            KDCCommandResult result = execCommand(new KDCCommand("GML", ledState.ordinal()));
            return result.getStatus();
    }


    public boolean SetPartialDisplayActionFlag(KDCConstants.PartialDataAction actionFlag){
            KDCCommandResult result = execCommand(new KDCCommand("Gpt", actionFlag.ordinal()));
            return result.getStatus();
    }


    public boolean SetPartialDisplayAction(KDCConstants.PartialDataAction action){
        if (action == null) return false;

            // Sends "Gpt" with the ordinal, as SetPartialDisplayActionFlag does, but rejects null
            // first.
            KDCCommandResult result = execCommand(new KDCCommand("Gpt", action.ordinal()));
            return result.getStatus();
    }


    public KDCConstants.PartialDataAction GetPartialDisplayAction(){
        // Only a successful reply whose first byte is '0' or '1' maps to ERASE or SELECT; anything
        // else returns null.
        KDCConstants.PartialDataAction dataAction = null;
            KDCCommandResult result = execCommand(new KDCCommand("Gpt2"));
            if (result.getStatus() == true) {
                byte[] rawResult = result.getRawResult();
                if (rawResult != null && rawResult.length > 0) {
                    switch (rawResult[0]) {
                        case '0':dataAction = KDCConstants.PartialDataAction.ERASE;break;
                        case '1':dataAction = KDCConstants.PartialDataAction.SELECT;break;
                    }
                }
            }
            return dataAction;
    }


    public boolean EnableAutoReconnect(boolean enableAutoReconnect) {
        // The flag is appended to the command text as '1' or '0'.
        KDCCommandResult result = execCommand(new KDCCommand("bTRS" + (enableAutoReconnect ? "1" : "0")));
        return result.getStatus();
    }


    public boolean IsAutoReconnectEnabled() {
        KDCCommandResult result = execCommand(new KDCCommand("bTRG"));
        return KDCConverter.ToBoolean(result.getRawResult());
    }


    public boolean EnableWakeupLeadingNullBytes(boolean enableLeadingNullBytes) {
        KDCCommandResult result = execCommand(new KDCCommand(enableLeadingNullBytes ? "bTW1" : "bTW0"));
        return result.getStatus();
    }


    public KDCConstants.DataFormat GetCurrentDataFormat(){
        // Read from the cache only; no command is sent.
        if (_kdcDeviceInfo == null) return null;
        return _kdcDeviceInfo.GetDataFormat();
    }


    /**
     * False before configuration, which makes EnableAllOptions and EnableAllSymbologies use the 1D
     * sizes and identifyWedgeDataType read the type marker at offset 5.
     */
    public boolean IsModel2D(){
        if(_kdcDeviceInfo == null) return false;
        return _kdcDeviceInfo.IsModel2D();
    }

    public KDCConnectionListener GetKDCConnectionListener(){
        return _kdcConnectionListener;
    }


    public void SetKDCConnectionListener(KDCConnectionListener kdcConnectionListener){
        _kdcConnectionListener = kdcConnectionListener;
    }


    public KDCBarcodeDataReceivedListener GetBarcodeDataReceivedListener(){
         return _barcodeDataReceivedListener;

    }


    /**
     * Listener fields are read again inside each delivery thread, so a listener replaced or
     * cleared between dispatch and run is the one used, or skipped.
     */
    public void SetBarcodeDataReceivedListener(KDCBarcodeDataReceivedListener barcodeDataReceivedListener) {
        _barcodeDataReceivedListener = barcodeDataReceivedListener;
    }

    public KDCDataReceivedListener GetDataReceivedListener(){
        return _dataReceivedListener;
    }

    public void SetDataReceivedListener(KDCDataReceivedListener dataReceivedListener) {
        _dataReceivedListener = dataReceivedListener;
    }

    public KDCMSRDataReceivedListener GetMSRDataReceivedListener(){
        return  _msrDataReceivedListener;
    }


    public void SetMSRDataReceivedListener(KDCMSRDataReceivedListener msrDataReceivedListener) {
        _msrDataReceivedListener = msrDataReceivedListener;
    }

    public KDCNFCDataReceivedListener GetNFCDataReceivedListener(){
        return _nfcDataReceivedListener;
    }


    public void SetNFCDataReceivedListener(KDCNFCDataReceivedListener nfcDataReceivedListener) {
        _nfcDataReceivedListener = nfcDataReceivedListener;
    }


    public KDCGPSDataReceivedListener GetGPSDataReceivedListener(){
        return _gpsDataReceivedListener;
    }


    public void SetGPSDataReceivedListener(KDCGPSDataReceivedListener gpsDataReceivedListener) {
        _gpsDataReceivedListener = gpsDataReceivedListener;
    }


    /**
     * Switches to the service transport: the current connection is released and replaced, and
     * commands stay disabled until ActivateVSPCommunication. If the context is already gone, false
     * is returned and the connection is left as it was.
     */
    public boolean SetVSPServiceContext(Context context) {
        _wrContext = new WeakReference<>(context);
        if (_wrContext.get() != null) {
            if (_connection != null) {
                _connection.release();
            }
            _connection = new KDCServiceConnection(this, this, _secureSocket);
            _isServiceEnabled = true;
            _isActivated = false;
            return true;
        } else {
            return false;
        }
    }


    public void StartVSPService(KVSPServiceStateListener listener) {
        // Starts, then binds, using the default actions.
        setup(null,null,listener,true);
    }


    public void StartVSPService(String startAction, String bindAction, KVSPServiceStateListener listener) {
        setup(startAction,bindAction,listener,true);
    }



    public void BindVSPService(KVSPServiceStateListener listener) {
        // Binds only, using the default bind action.
        setup(null,null,listener,false);
    }


    public void BindVSPService(String bindAction, KVSPServiceStateListener listener) {
        setup(null,bindAction,listener,false);
    }


    private void setup(String startAction, String bindAction, KVSPServiceStateListener listener, boolean isStartServiceAlso){
        LogUtils.LOGD("KDCReader", "setup "+_isServiceEnabled);
        // Without the service transport there is nothing to bind, and CONNECTED is reported at
        // once to whichever service listener an earlier call set.
        if (!_isServiceEnabled) {
            notifyServiceState(KVSPServiceInfo.KVSPState.CONNECTED);
            return;
        }
        _serviceListener = listener;
        _serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("KDCReader", "onServiceDisconnected");
                if (_connection != null) {
                    // The binder is dropped on disconnect; CONNECTED is reported again only after
                    // a new binding connects.
                    _connection.setService(null, null);
                }
                notifyServiceState(KVSPServiceInfo.KVSPState.DISCONNECTED);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils.LOGD("KDCReader", "onServiceConnected");
                if (service != null) {
                    _connection.setService(null, service);
                    if (!_connection.isConnected()) {
                        // Connecting runs on a new thread because connect() and
                        // makeDefaultConnection block until an event clears their wait flag, while
                        // onServiceConnected runs on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (_btDevice == null) {
                                    if (_isStartOnly) {
                                        _connection.start();
                                    } else {
                                        makeDefaultConnection();
                                    }
                                } else {
                                    connect();
                                }
                            }
                        }).start();
                    }
                    // CONNECTED is reported as soon as the binder is set, before any reader
                    // connection completes.
                    notifyServiceState(KVSPServiceInfo.KVSPState.CONNECTED);
                }
            }
        };
        // Starts first, then binds with BIND_AUTO_CREATE; each step reports its own failure code.
        if (isStartServiceAlso) {
            startService(startAction);
        }
        bindService(bindAction);
    }


    /**
     * Tears down in order: stops the activation thread, drops pending main-thread callbacks,
     * unbinds while _serviceConn still exists, detaches and releases the connection, and clears
     * all listeners, so delivery threads that run later find none.
     */
    public void Dispose() {
        LogUtils.LOGD("KDCReader", "Dispose");
        if (_activateThread != null && _activateThread.isAlive()) _activateThread.interrupt();
        if (_mainHandler != null) {
            _mainHandler.removeCallbacksAndMessages(null);
            _mainHandler = null;
        }
        if (_connection != null) {
            unBindService();
            _connection.setService(null, null);
            _connection.release();
            _connection = null;
        }
        _serviceConn = null;
        _serviceListener = null;
        _kdcConnectionListener = null;
        _barcodeDataReceivedListener = null;
        _dataReceivedListener = null;
        _msrDataReceivedListener = null;
        _nfcDataReceivedListener = null;
        _gpsDataReceivedListener = null;
        _posDataReceivedListener = null;
    }


    /**
     * Resolves the action to exactly one service and starts it by explicit component. No match
     * reports SERVICE_NOT_EXIST, several matches SECURITY_PROBLEM, a missing context or query
     * result NULL_POINTER, and a refused start START_SERVICE_FAILED. DISCONNECTED is only the
     * nothing-to-report default and is never sent from here.
     */
    private void startService(String action) {
        Context ctx=null;
        KVSPServiceInfo.KVSPState stateCode = KVSPServiceInfo.KVSPState.DISCONNECTED;
        if(_wrContext != null) {ctx = _wrContext.get();}
        if (!_isServiceEnabled) return;
        if (ctx != null) {
            Intent intent = new Intent();
            if (action != null) {
                intent.setAction(action);
            } else {
                intent.setAction("intent.action.pelvatia.kdc.ezvsp.START");
            }
            List<ResolveInfo> services = ctx.getPackageManager().queryIntentServices(intent, 0);
            if (services != null) {
                if (services.isEmpty()) {
                    stateCode = KVSPServiceInfo.KVSPState.SERVICE_NOT_EXIST;
                } else if (services.size() > 1) {
                    stateCode = KVSPServiceInfo.KVSPState.SECURITY_PROBLEM;
                } else {
                    intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name));
                    try {
                        ctx.startService(intent);
                    } catch (SecurityException | IllegalArgumentException e) {
                        e.printStackTrace();
                        stateCode = KVSPServiceInfo.KVSPState.START_SERVICE_FAILED;
                    }
                }
            } else {
                stateCode = KVSPServiceInfo.KVSPState.NULL_POINTER;
            }
        } else {
            stateCode = KVSPServiceInfo.KVSPState.NULL_POINTER;
        }
        if (stateCode != KVSPServiceInfo.KVSPState.DISCONNECTED) notifyServiceState(stateCode);
    }


    /**
     * Same resolution rules as startService, but binds _serviceConn. Success reports nothing here;
     * CONNECTED comes later from onServiceConnected.
     */
    private void bindService(String action) {
        Context ctx=null;
        KVSPServiceInfo.KVSPState stateCode = KVSPServiceInfo.KVSPState.DISCONNECTED;
        if(_wrContext != null) {ctx = _wrContext.get();}
        if (!_isServiceEnabled) return;
        if (ctx != null) {
            Intent intent = new Intent();
            if (action != null) {
                intent.setAction(action);
            } else {
                intent.setAction("intent.action.pelvatia.kdc.ezvsp.BIND");
            }
            List<ResolveInfo> services = ctx.getPackageManager().queryIntentServices(intent, 0);
            if (services != null) {
                if (services.isEmpty()) {
                    stateCode = KVSPServiceInfo.KVSPState.SERVICE_NOT_EXIST;
                } else if (services.size() > 1) {
                    stateCode = KVSPServiceInfo.KVSPState.SECURITY_PROBLEM;
                } else {
                    intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name));
                    try {
                        ctx.bindService(intent, _serviceConn, Context.BIND_AUTO_CREATE);
                    } catch (SecurityException | IllegalArgumentException e) {
                        e.printStackTrace();
                        stateCode = KVSPServiceInfo.KVSPState.BIND_SERVICE_FAILED;
                    }
                }
            } else {
                stateCode = KVSPServiceInfo.KVSPState.NULL_POINTER;
            }
        } else {
            stateCode = KVSPServiceInfo.KVSPState.NULL_POINTER;
        }
        if (stateCode != KVSPServiceInfo.KVSPState.DISCONNECTED) notifyServiceState(stateCode);
    }


    /**
     * Runs on the caller's thread, which is the main thread for the binding callbacks.
     */
    private void notifyServiceState(KVSPServiceInfo.KVSPState stateCode) {
        if(_serviceListener != null) {
            KVSPServiceInfo kvspServiceInfo = new KVSPServiceInfo();
            kvspServiceInfo.setStateCode(stateCode);
            _serviceListener.onServiceStateChanged(kvspServiceInfo);
        }
    }


    /**
     * Ignores IllegalArgumentException, which unbindService throws when the connection was never
     * bound.
     */
    private void unBindService() {
        if (!_isServiceEnabled) return;
        if (_wrContext == null) return;
        if (_wrContext.get() == null) return;

        if (_serviceConn != null) {
            try {
                _wrContext.get().unbindService(_serviceConn);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enables commands and data delivery, and calls listener.onActivated on the main thread,
     * either at once or after a background identification.
     */
    public void ActivateVSPCommunication(KVSPActivateStateListener listener) {
        LogUtils.LOGD("KDCReader", "Activate " + _isServiceEnabled);
        boolean willCallbackFire = true;
        _isActivated = true;

        if (_connection != null) {
            _connection.enableHandleDataListener(true);
            if (_isServiceEnabled) {
                // In service mode, an already connected reader with no usable device info is
                // identified on a background thread, since configureKDCReader blocks on command
                // replies.
                if((_kdcDeviceInfo == null
                        || _kdcDeviceInfo.getModelConfig() == KDCConstants.ModelConfig.UNKNOWN)
                        && _connection.isConnected()) {
                    // Only one configuration thread at a time: a live one is interrupted before
                    // the new one starts.
                    if(_activateThread != null && _activateThread.isAlive()) _activateThread.interrupt();
                    LogUtils.LOGD("KDCReader", "It will retry getting KDCDeviceInfo asynchronously.");
                    willCallbackFire = false;
                    _activateThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(!Thread.currentThread().isInterrupted()) {
                                _btDevice = _connection.getDevice();
                                // Runs the same identification that a state 3 event would, for a
                                // link that was already up while commands were disabled.
                                configureKDCReader();
                                waitForConnectionResponse = false;
                                if(_mainHandler != null){
                                    _mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(listener != null) listener.onActivated();
                                        }
                                    });
                                }
                            }
                        }
                    });
                    _activateThread.start();
                }
            }
        }
        // Otherwise onActivated is posted right away; it always runs on the main looper, and not
        // at all after Dispose has cleared _mainHandler.
        if(_mainHandler != null && listener != null && willCallbackFire) {
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onActivated();
                }
            });
        }
    }


    /**
     * Only the service transport actually blocks commands. In Bluetooth mode _isActivated stays
     * true, and only the data listener is switched off.
     */
    public void DeactivateVSPCommunication() {
        LogUtils.LOGD("KDCReader", "DeActivate");
        if (_isServiceEnabled) {
            _isActivated = false;
        }
        if (_connection != null) {
            _connection.enableHandleDataListener(false);
        }
    }


    private void eventFired() {
        // Called by each delivery thread after its listener returns; GetStoredDataSingleThread
        // polls this flag.
        _eventFired = true;
        // Resets the write position, under the receive lock and only between packets, so the
        // next packet fills _rxBuffer from offset 0.
        _lock.lock();
        try {
            if (!IsPOSSupported() && _deviceState == States.IDLE_STATE) _rxBufferPtr = 0;
        } finally {
            _lock.unlock();
        }
    }


    /**
     * Parses the assembled packet in _rxBuffer into KDCData. It reads the length field at offset
     * 4, then the type marker, data and 4-byte timestamp, then runs the MSR, NFC and GPS parsers
     * and builds the record. Any exception leaves the type UNKNOWN, and the packet still goes to
     * the general listener.
     */
    private KDCData createWedgeData() {
        KDCData kdcData = identifyWedgeDataType();
        try {
            byte[] c;
            // 2D and NFC packets have a 2-byte length at offsets 4 and 5; 1D packets have 1 byte
            // at offset 4, counted with one extra byte.
            if (_kdcDeviceInfo.IsModel2D() || _incomingData.IsNFCPacket) {
                c = new byte[]{_rxBuffer[4], _rxBuffer[5]};
                kdcData._dataAndHeaderLength = KDCConverter.ToInt(c);
            } else {
                c = new byte[]{_rxBuffer[4]};
                kdcData._dataAndHeaderLength = KDCConverter.ToInt(c) + 1;
            }

            final int packetDataBarcodeLengthBytesSize = c.length;
            // The data length is that value minus the length bytes, the type marker and the 4
            // timestamp bytes. 1D example: byte 4 is 12, so 13 - 1 - 1 - 4 = 7 bytes of data at
            // offsets 6 to 12. 2D example: a length value of 15 gives 15 - 2 - 1 - 4 = 8 bytes at
            // offsets 7 to 14.
            kdcData._dataLength = kdcData._dataAndHeaderLength - packetDataBarcodeLengthBytesSize - 1 - 4;

            // data starts after the 4 leading bytes, the length bytes and one more byte
            int stPosBarcodeData = packetDataBarcodeLengthBytesSize + 4 + 1;
            byte[] rawData = new byte[kdcData._dataLength];
            System.arraycopy(_rxBuffer, stPosBarcodeData, rawData, 0, rawData.length);
            kdcData._rawData = rawData;
            kdcData._data = new String(rawData);
            // The timestamp follows the data directly: offsets 13 to 16 in the 1D example above.
            int stPosTimeStamp = stPosBarcodeData + kdcData._dataLength;
            byte[] dBytes = new byte[4];
            System.arraycopy(_rxBuffer, stPosTimeStamp, dBytes, 0, 4);
            kdcData._timestamp = KDCConverter.FourBytesToDateTime(dBytes);

            // This order matters: the parsers fill the MSR, NFC and GPS fields, and parseGPSData
            // trims _data, before makeRecord reads them all.
            parseMSRData(kdcData);
            parseNFCData(kdcData);
            parseGPSData(kdcData);
            makeRecord(kdcData);
        } catch (Exception e) {
            // Covers a null _kdcDeviceInfo, negative lengths and malformed GPS text.
            e.printStackTrace();
            kdcData._dataType = KDCConstants.DataType.UNKNOWN;
        }
        return kdcData;
    }


    /**
     * Joins the enabled parts with the data delimiter: serial number, type name, main data,
     * location, timestamp, then the record delimiter. Example with serial number and timestamp on,
     * COMMA and CRnLF: serial + "," + data + "," + timestamp text + "\r\n". Options are read per
     * packet, so changes apply to later packets.
     */
    private void makeRecord(KDCData kdcData) {
        StringBuilder sb = new StringBuilder();
        String fieldDelimiter = GetDataDelimiter(_kdcSyncOptions._dataDelimiter);

        if (_kdcSyncOptions._attachSerialNumber) {
            sb.append(_kdcDeviceInfo.GetSerialNumber());
            sb.append(fieldDelimiter);
        }

        if (_kdcSyncOptions._attachType) {
            // The type name is the barcode symbology for barcodes, and the NFC tag name for every
            // other type.
            if (kdcData._dataType == KDCConstants.DataType.BARCODE) sb.append(kdcData._barcodeSymbology);
            else sb.append(kdcData._nfcTag);
            sb.append(fieldDelimiter);
        }

        // NFC records carry the byte-reversed UID hex, plus the payload hex when there is one.
        if (_incomingData.IsNFCPacket) {
            sb.append(kdcData.GetNFCUIDReversed());
            if (kdcData.GetNFCData() != null) {
                sb.append(fieldDelimiter);
                sb.append(kdcData._nfcData);
            }
        } else if (kdcData._dataType == KDCConstants.DataType.MSR) {
            sb.append(kdcData.GetMSRData());
        } else {
            sb.append(kdcData.GetData());
        }

        if (_kdcSyncOptions._attachLocation && kdcData._gpsData != null) {
            sb.append(fieldDelimiter);
            sb.append(kdcData._gpsData);
        }

        if (_kdcSyncOptions._attachTimestamp) {
            sb.append(fieldDelimiter);
            sb.append(kdcData._timestamp);
        }

        // A null or unlisted record delimiter adds nothing.
        sb.append(GetRecordDelimiter(_kdcSyncOptions._recordDelimiter));
        kdcData._record = sb.toString();
    }

    
    
	/**
	 * Splits a trailing "<G|P/S]" section off _data and turns it into signed decimal degrees. The
	 * text after "]" is latitude, direction, longitude, direction, separated by ",", ";", "," and
	 * ";". Example: "4512.3000,N;01030.6000,E;" gives about 45.205 and 10.51. A missing separator
	 * throws, and createWedgeData marks the packet UNKNOWN.
	 */
	private void parseGPSData(KDCData wedgeData)
	{
    	int index = wedgeData._data.indexOf("<G|P/S]");
    	if (index > -1)
    	{
    		String gpsData = wedgeData._data.substring(index);
    		// _data keeps only the text before the marker, so listeners see the plain payload.
    		wedgeData._data = wedgeData._data.substring(0, index);
    		
    		index = gpsData.indexOf("]");
    		gpsData = gpsData.substring(index + 1);
    		
    		index = gpsData.indexOf(",");
    		String lat = gpsData.substring(0, index);
    		gpsData = gpsData.substring(index + 1);
    		
    		index = gpsData.indexOf(";");
    		String dir = gpsData.substring(0, index);
    		// Any direction other than "N", in any case, makes the latitude negative.
    		boolean isSouth = !"N".equalsIgnoreCase(dir);
    		gpsData = gpsData.substring(index + 1);
    		
    		index = gpsData.indexOf(",");
    		String lon = gpsData.substring(0, index);
    		gpsData = gpsData.substring(index + 1);
    		
    		index = gpsData.indexOf(";");
    		dir = gpsData.substring(0, index);
    		// Only "W", in any case, makes the longitude negative.
    		boolean isWest = "W".equalsIgnoreCase(dir);
    		
    		calculateLocation(isSouth, isWest, lat, lon);
    		
    		// Formatted with Locale.US, so the decimal separator is always a dot whatever the
    		// phone's locale.
    		wedgeData._gpsData = String.format(Locale.US, "%f,%f", _latitude, _longitude);
    	}
	}

	
	/**
	 * AES in ECB mode with no padding over the whole _rawData. The data length must be a multiple
	 * of 16 bytes or doFinal throws IllegalBlockSizeException. Every failure is logged and yields
	 * null, which makes parseMSRData fall back to the raw bytes.
	 */
	private byte[] decryptMSRData(KDCData wedgeData)
	{
		byte[] decryptedData = null;
		SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
		Cipher aesCipher = null;
        try {
			aesCipher = Cipher.getInstance("AES/ECB/NoPadding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		if (aesCipher != null) {
			try {
				aesCipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			}
			try {
				decryptedData = aesCipher.doFinal(wedgeData._rawData);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
		}
		return decryptedData;
	}

	
	/**
	 * For MSR packets, fills the MSR fields either from a successful decryption, cut at the
	 * "<M/S|R]" marker, or from the raw data and text as received.
	 */
	private void parseMSRData(KDCData wedgeData)
	{
		if (wedgeData._dataType == KDCConstants.DataType.MSR)
		{
			boolean used = false;
			if (wedgeData._isEncrypted && isDecryptEnabled) {
				byte[] decryptedData = decryptMSRData(wedgeData);
				if (decryptedData != null) {
					wedgeData._msrRawData = decryptedData;
		    		wedgeData._msrData = new String(decryptedData);
		    		int index = wedgeData._msrData.indexOf("<M/S|R]");
		    		// Text from the marker onward is cut; a marker at index 0 leaves the text
		    		// whole.
		    		if (index > 0)
		    			wedgeData._msrData = wedgeData._msrData.substring(0, index);
		    		used = true;
				}
			}
			
			if (!used) {
				wedgeData._msrRawData = wedgeData._rawData;
				wedgeData._msrData = wedgeData._data;
			}
		}
	}

	/**
	 * For NFC packets, reads the UID and any payload. Byte 0 gives the UID length, and that many
	 * bytes follow as the UID. Payload starts at offset 16 whatever the UID length. Example: 24
	 * raw bytes with byte 0 = 7 give UID bytes 1 to 7 and an 8-byte payload from offsets 16 to 23.
	 */
	private void parseNFCData(KDCData wedgeData)
	{
		if(!_incomingData.IsNFCPacket) return;

		int UID_SIZE = 16;
		
		if (wedgeData._rawData == null || wedgeData._rawData.length == 0) return;

		// First byte holds the UID length, followed by the UID bytes
		int uidLength = wedgeData._rawData[0] & 0xFF;
		// A UID length larger than the data leaves every NFC field unset.
		if (uidLength > wedgeData._rawData.length - 1) return;

		byte[] temp = new byte[uidLength];
		System.arraycopy(wedgeData._rawData, 1, temp, 0, uidLength);

		wedgeData._nfcUID = convertBytesToHexString(temp);
		
		// Reverses the same array in place after the forward hex string has been taken.
		reverseArray(temp);
		wedgeData._nfcUIDReversed = convertBytesToHexString(temp);
		
		 // 16 bytes or fewer: UID only, and the payload fields stay null.
		 if (wedgeData._rawData.length <= UID_SIZE)
		 {
			//No NFC Data
              return;
		 }
			// NFC Data exists
         wedgeData._nfcRawData = new byte[wedgeData._rawData.length-UID_SIZE];
		 System.arraycopy(wedgeData._rawData, UID_SIZE,		wedgeData._nfcRawData, 0, wedgeData._rawData.length-UID_SIZE);
		 
		 wedgeData._nfcData = convertBytesToHexString(wedgeData._nfcRawData);
		 
	}

	/**
	 * In-place swap from both ends; arrays of length 0 or 1 are left unchanged.
	 */
	private static void reverseArray(byte[] array) { 
	    int i = 0; 
	    int j = array.length - 1; 
	    byte tmp; 
	    while (j > i) { 
	      tmp = array[j]; 
	      array[j] = array[i]; 
	      array[i] = tmp; 
	      j--; 
	      i++; 
	    } 
	  }
 
	/**
	 * Two upper-case hex digits per byte; & 0xff keeps negative bytes from formatting as
	 * sign-extended ints.
	 */
	private static String convertBytesToHexString(byte[] byteArray) {
	    StringBuilder sb = new StringBuilder(byteArray.length * 2);

	    // Loop every single byte in byteArray
	    for(byte b: byteArray) {
	        sb.append(String.format("%02X", b & 0xff));
	    }

	    return sb.toString();
	}

	// Converts a DDMM.MMMM style value into decimal degrees
	private float convertStringToFloat(String value)
	{
		float latlon = 0;
		if (value != null)
			latlon = Float.valueOf(value.trim());
		
		// The cast comes before the division, so 4512.3 becomes 4512 and then 45 degrees. The
		// rest, 12.3 minutes, divided by 60 adds 0.205, giving 45.205. A null value gives 0.
		int degree = (int)latlon / 100;
		return degree + ((latlon - (degree * 100)) / 60);
	}

	
	/**
	 * Converts both values and applies the signs from the hemisphere flags. The results go into
	 * the shared fields that parseGPSData formats.
	 */
	private void calculateLocation(boolean isSouth, boolean isWest, String latitude, String longitude)
	{
		_latitude = convertStringToFloat(latitude);
		_longitude = convertStringToFloat(longitude);
		
		if (isSouth)
			_latitude = -_latitude;
		if (isWest)
			_longitude = -_longitude;
	}


	/**
	 * Reads the type marker (offset 6 for 2D or NFC packets, 5 otherwise) and tests it in a fixed
	 * order: barcode, NFC, plain MSR, encrypted MSR, GPS, then UNKNOWN. The marker also indexes
	 * the camera or laser symbology map, or the NFC tag table after subtracting 0x70.
	 */
	private KDCData identifyWedgeDataType()
	{
		KDCData wedgeData = new KDCData();
		
		byte dataTypeMarker = (IsModel2D() || _incomingData.IsNFCPacket) ? _rxBuffer[6] : _rxBuffer[5];
		if (wedgeData.IsBarcodeData(IsModel2D(), dataTypeMarker))
		{
			wedgeData._dataType = KDCConstants.DataType.BARCODE;
			if(IsModel2D())
				wedgeData._barcodeSymbology = KDCData._cameraSymbologyMap[dataTypeMarker];
			else
				wedgeData._barcodeSymbology = KDCData._laserSymbologyMap[dataTypeMarker];
		}
		else if (wedgeData.IsNFCData(dataTypeMarker))
		{
			wedgeData._dataType = KDCConstants.DataType.NFC;
			wedgeData._nfcTag = KDCData._nfcTagType[dataTypeMarker - 0x70];
		}
		else if (wedgeData.IsMSRNonEncrypted(dataTypeMarker))
			wedgeData._dataType = KDCConstants.DataType.MSR;
		else if (wedgeData.IsMSREncrypted(dataTypeMarker))
		{
			wedgeData._dataType = KDCConstants.DataType.MSR;
			wedgeData._isEncrypted = true;
		}
		else if (wedgeData.IsGPSData(IsModel2D(), dataTypeMarker))
			wedgeData._dataType = KDCConstants.DataType.GPS;
		else
			wedgeData._dataType = KDCConstants.DataType.UNKNOWN;
		
		return wedgeData;
	}

	
	/**
	 * Builds an empty BARCODE event to report a software trigger that read nothing; it goes
	 * through the normal dispatch, so it also clears the trigger flag.
	 */
	private void GenerateNoBarcodeReadEvent() {
		KDCData wedgeData = new KDCData();
		wedgeData._dataType = KDCConstants.DataType.BARCODE;
        onDeviceDataReceived(wedgeData);
	}


	/**
	 * Clears _eventFired, then starts one delivery thread for the packet. Each case returns after
	 * starting its thread. A missing type listener breaks out instead, so an MSR packet with no
	 * MSR listener, like UNKNOWN data, goes to the general listener. With no matching listener at
	 * all, nothing runs and _eventFired stays false.
	 */
	private void onDeviceDataReceived(KDCData wedgeData) {
		_eventFired = false;
		if (wedgeData == null) {
			Log.e("KDCReader", "wedgeData is null.");
			return;
		}

		switch (wedgeData._dataType) {
		case BARCODE:
			if (_barcodeDataReceivedListener == null)
				break;

			// Only the latest thread per type is tracked. Interrupting the previous one does not
			// stop a callback already running unless that callback checks for interruption.
			if (barcodeThread != null) {
				barcodeThread.interrupt();
				barcodeThread = null;
			}

			barcodeThread = new BarcodeDataThread(wedgeData);
			barcodeThread.start();

			return;
		case NFC:
			if (_nfcDataReceivedListener == null)
				break;

			if (nfcThread != null) {
				nfcThread.interrupt();
				nfcThread = null;
			}

			nfcThread = new NFCDataThread(wedgeData);
			nfcThread.start();

			return;
		case MSR:
			if (_msrDataReceivedListener == null)
				break;

			if (msrThread != null) {
				msrThread.interrupt();
				msrThread = null;
			}

			msrThread = new MSRDataThread(wedgeData);
			msrThread.start();

			return;
		case GPS:
			if (_gpsDataReceivedListener == null)
				break;

			if (gpsThread != null) {
				gpsThread.interrupt();
				gpsThread = null;
			}

			gpsThread = new GPSDataThread(wedgeData);
			gpsThread.start();

			return;
		default:
			//Handle as default event below
			break;
		}
//		Default Event
        if (_dataReceivedListener != null) {
    		if (dataThread != null) {
    			dataThread.interrupt();
    			dataThread = null;
    		}
    		
    		dataThread = new DataThread(wedgeData);
    		dataThread.start();
        }

	}

	
	/**
	 * POS frames are delivered only if KPOSData.ParseData accepts them and a POS listener is set.
	 */
	private void onDeviceDataReceived(KPOSData posData)
	{
        if (posData.ParseData()){
            if (_posDataReceivedListener == null)
                return;

            if (_posThread != null) {
                _posThread.interrupt();
                _posThread = null;
            }

            _posThread = new KPOSDataThread(posData);
            _posThread.start();
        }
	}

	
	/**
	 * Resets the connection flags after a lost link. The retry guard is set and cleared within
	 * this one call, and the pending connect() wait is released.
	 */
	private void connectionLost()
	{
		_doNotReconnect = false;
		if (_retryingConnection)
			return;
		
		_retryingConnection = true;
		waitForConnectionResponse = false;

		synchronized(this)
		{
			_disconnect = false;
		}

		_retryingConnection = false;

	}

	
	/**
	 *  connection failure event for the SDK
	 */
	void connectionFailed()
	{
		waitForConnectionResponse = false;
	}

	
	/**
	 * Sleeps on the calling thread; an interruption is logged and ends the sleep early.
	 */
	private void sleep(int milliseconds)
	{
		try
		{
			Thread.sleep(milliseconds);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Lists bonded devices whose name starts with "KDC". The list is empty when the phone has no
	 * Bluetooth adapter, and devices with no name are skipped.
	 */
	public static ArrayList<BluetoothDevice> GetAvailableDeviceList()
	{
		ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if(btAdapter != null)
		{
			Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
			
			for(BluetoothDevice dev : pairedDevices)
			{
				if(dev != null && dev.getName() != null)
				{
					if(dev.getName().startsWith("KDC"))
					{
						devices.add(dev);
					}				
				}
			}
		}
		return devices;
	}

	
	/**
	 * Maps the delimiter enum to its character; null or an unlisted value gives an empty string.
	 * GetDataDelimiter below applies the same mapping.
	 */
	public static String GetDataDelimiterString(KDCConstants.DataDelimiter df)
	{
		String dataDelimiter = "";
		if (null != df)
		{
			switch (df)
			{
				case TAB:
					dataDelimiter = "\t";
					break;
				case SPACE:
					dataDelimiter = " ";
					break;
				case COMMA:
					dataDelimiter = ",";
					break;
				case SEMICOLON:
					dataDelimiter = ";";
					break;
				default:
					break;
			}
		}
		
		return dataDelimiter;
	}

	
	/**
	 * makeRecord uses this mapping for the field separator.
	 */
	public static String GetDataDelimiter(KDCConstants.DataDelimiter barcodeDataDelimiter)
	{
		String dataDelimiter = "";
		if (null != barcodeDataDelimiter)
		{
			switch (barcodeDataDelimiter)
			{
				case TAB:
					dataDelimiter = "\t";
					break;
				case SPACE:
					dataDelimiter = " ";
					break;
				case COMMA:
					dataDelimiter = ",";
					break;
				case SEMICOLON:
					dataDelimiter = ";";
					break;
				default:
					break;
			
			}
		}
		
		return dataDelimiter;
	}


	/**
	 * Same mapping as GetRecordDelimiter: LF, CR, CR+LF or TAB; anything else gives an empty
	 * string.
	 */
	public static String GetRecordDelimiterString(KDCConstants.RecordDelimiter rd)
	{
		String recordDelimiter = "";
		if (null != rd)
		{
			switch (rd)
			{
				case LF:
					recordDelimiter = "\n";
					break;
				case CR:
					recordDelimiter = "\r";
					break;
				case CRnLF:
					recordDelimiter = "\r\n";
					break;
				case TAB:
					recordDelimiter = "\t";
					break;
				default:
					break;
			}
		}
		
		return recordDelimiter;
	}

	
	/**
	 * makeRecord appends this mapping at the end of every record.
	 */
	public static String GetRecordDelimiter(KDCConstants.RecordDelimiter barcodeRecordDelimiter)
	{
		String recordDelimiter = "";
		if (null != barcodeRecordDelimiter)
		{
		    switch (barcodeRecordDelimiter)
			{
				case LF:
					recordDelimiter = "\n";
					break;
				case CR:
					recordDelimiter = "\r";
					break;
				case CRnLF:
					recordDelimiter = "\r\n";
					break;
				case TAB:
					recordDelimiter = "\t";
					break;
				default:
					break;
			}
		}

		return recordDelimiter;
	}

	
	/**
	 * Enable/disable secured socket
	 * @param flag
	 */
	void enableSecureSocket(boolean flag)
	{
		// Forwards to the transport, and only while one exists.
		if (_connection != null)
			_connection.enableSecureSocket(flag);
	}

	
	/**
	 * 
	 * @return KDCReader SDK version
	 */
	public static String GetKDCReaderVersion()
	{
		// A fixed string; nothing is read from the reader.
		return "3.03.00";
	}

	
	/**
	 * Enable Attach type
	 * @param flag - true/false
	 */
	public void EnableAttachType(boolean flag)
	{
		// This and the other sync-option setters only change _kdcSyncOptions; makeRecord reads
		// them for each later packet.
		_kdcSyncOptions._attachType = flag;
	}

	
	/**
	 * Enable/disable Attach serial number to end of barcode data 
	 * @param flag - true/false
	 */
	public void EnableAttachSerialNumber(boolean flag)
	{
		_kdcSyncOptions._attachSerialNumber = flag;
	}

	
	/**
	 * Enable/disable Attach TimeStamp to end of barcode data
	 * @param flag - true/false
	 */
	public void EnableAttachTimestamp(boolean flag)
	{
		_kdcSyncOptions._attachTimestamp = flag;
	}

	/**
	 * Enable Attach Location data to end of barcode data
	 * @param flag - true/false
	 */
	public void EnableAttachLocation(boolean flag)
	{
		_kdcSyncOptions._attachLocation = flag;
	}


	/**
	 * 
	 * Barcode data delimiter set function.
	 * A delimiter is a character that identifies the boundaries between independent regions in plain text or other data stream.
	 * 
	 *<table>
	 *	<tr><td align="left">TAB</td><td>ASCII 0x09</td></tr>
	 *	<tr><td align="left">SPACE</td><td>ASCII 0x20</td></tr>
	 *	<tr><td align="left">COMMA</td><td>ASCII 0x2C</td></tr>
	 *	<tr><td align="left">SEMICOLON</td><td>ASCII 0x3B</td></tr>
	 *</table>
	 *	
	 *<table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * 
	 *	@param dataDelimiter DataDelimiter Enum
	 */
	public void SetDataDelimiter(KDCConstants.DataDelimiter dataDelimiter)
	{
		// A null delimiter is allowed; GetDataDelimiter turns it into an empty string.
		_kdcSyncOptions._dataDelimiter = dataDelimiter;
	}

	
	/**
	 * 
	 * Barcode record delimiter set function.
	 * A record delimiter is a character that separates or terminates records.
	 * 
	 *<table>
	 *	<tr><td align="left">CR</td><td>ASCII 0x0D</td></tr>
	 *	<tr><td align="left">LF</td><td>ASCII 0x0A</td></tr>
	 *	<tr><td align="left">CR/LF</td><td>ASCII 0x0D 0x0A</td></tr>
	 *	<tr><td align="left">TAB</td><td>ASCII 0x09</td></tr>
	 *</table>
	 *	
	 *<table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @param recordDelimiter RecordDelimiter Enum
	 */
	public void SetRecordDelimiter(KDCConstants.RecordDelimiter recordDelimiter)
	{
		_kdcSyncOptions._recordDelimiter = recordDelimiter;
	}

	
	public KDCDeviceInfo GetKDCDeviceInfo()
	{
		// The cached object itself; it is null before configuration and after disconnect.
		return _kdcDeviceInfo;
	}

	
	
	/**
	 *  This API is used to Read KDC model name.
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return modelname
	 */
	
	public String GetKDCModelName()
	{
        // Returns "" until the reader has been identified.
        if(_kdcDeviceInfo == null)
            return "";

        return _kdcDeviceInfo.GetModelName();
	}

	

	/**
	 *  This API is used to Read KDC serial number.
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return serial number
	 */
	public String GetKDCSerialNumber()
	{
		// Sends a serial-number command and refreshes the cached value before returning it.
		if(_kdcDeviceInfo == null) return "";
		_kdcDeviceInfo.setSerialNumber(getSerialNumber());
		return _kdcDeviceInfo.GetSerialNumber();
	}

	
	/**
	 *  This API is used to know the KDC firmware version.
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return firmware version
	 */
	public String GetKDCFirmwareVersion()
	{
        if(_kdcDeviceInfo == null)
            return "";
		return _kdcDeviceInfo.GetFirmwareVersion();
	}

	

	
	/**
	 * 
	 * @return BluetoothDevice
	 */
	public BluetoothDevice GetBluetoothDevice()
	{
		// Same field as GetConnectedDevice: the device given or taken from the connection; it may
		// be null while the reader is listening.
		return _btDevice;
	}

	
	/**
	 *  Returns the bluetooth device name.
	 */
	public String GetBluetoothName()
	{
        if(_kdcDeviceInfo == null)
            return "";

		return _kdcDeviceInfo.GetBluetoothName();
	}

	
	/**
	 *  This API is used to get Bluetooth address of the reader.
	 *
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return Bluetooth address like 00:11:22:33:44:55
	 */
	public String GetBluetoothAddress()
	{
        if(_kdcDeviceInfo == null)
            return "";

		return _kdcDeviceInfo.GetBluetoothAddress();
	}


	public BluetoothDevice GetConnectedDevice()
	{
		return this._btDevice;
	}

	
	public String GetConnectedDeviceName()
	{
        // Reads the cached Bluetooth name, the same value GetBluetoothName returns.
        if(_kdcDeviceInfo == null)
            return "";

		return _kdcDeviceInfo.GetBluetoothName();
	}


	
	/**
	 *  This API is used to check whether the reader supports MSR(magnetic strip reader).
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return true if MSR supported
	 */
	public boolean IsMSRSupported()
	{
		
		// This and the other Is...Supported checks answer false until configureKDCReader has built
		// the device info; nothing is sent.
		if(_kdcDeviceInfo == null)
		{	
			return false;
		}
		
		return _kdcDeviceInfo.IsMSR();
	}


	/**
	 *  This API is used to check whether the reader supports GPS(Global Positioning System)
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return true if GPS supported
	 */
	public boolean IsGPSSupported()
	{
		if (_kdcDeviceInfo == null)
			return false;
		return _kdcDeviceInfo.IsGPS();
	}


	/**
	 *  This API is used to check whether the reader supports NFC(Near Field Communication).
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return true if NFC supported
	 */
	public boolean IsNFCSupported()
	{
		if (_kdcDeviceInfo == null)
			return false;

		return _kdcDeviceInfo.IsNFC();
	}


	/**
	 *  This API is used to check whether the reader supports Vibrator.
	 *
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return  true if Vibrator supported
	 */
	public boolean IsVibratorSupported()
	{
		if (_kdcDeviceInfo == null)
			return false;

		return _kdcDeviceInfo.IsVib();
	}


	/**
	 *  This API is used to check whether the reader supports Flash.
	 *
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return  true if Flash supported
	 */
	public boolean IsFlashSupported()
	{
		if (_kdcDeviceInfo == null)
			return false;

		return _kdcDeviceInfo.IsFlash();
	}


	/**
	 *  This API is used to check whether the reader supports KeyPad.
	 *
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return  true if KeyPad supported
	 */
	public boolean IsKeyPadSupported()
	{
		if (_kdcDeviceInfo == null)
			return false;

		return _kdcDeviceInfo.IsKeypad();
	}

	
	/**
	 *  This API is used to check whether the reader supports Barcode.
	 *
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return  true if Barcode supported
	 */
	public boolean IsBarcodeSupported()
	{
		if (_kdcDeviceInfo == null)
			return false;

		return _kdcDeviceInfo.IsBarcode();
	}


	/**
	 *  This API is used to check whether the reader supports WiFi.
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return true if WiFi is supported
	 */
	public boolean IsWiFiSupported()
	{
		if(_kdcDeviceInfo == null)
			return false;
		return _kdcDeviceInfo.IsWiFi();
	}


	/**
	 *  This API is used to check whether the reader supports POS(Point Of Sales).
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return  true if POS supported
	 */
	public boolean IsPOSSupported()
	{
		// Besides answering callers, this decides which receive parser and which command guard
		// time are used.
		if (_kdcDeviceInfo == null)
			return false;

		return _kdcDeviceInfo.IsPOS();
	}


	/**
	 *  This API is used to check whether the reader supports PassportReader
	 * 
	 *  which is used for reading passport
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return true if PassportReader is supported
	 */
	public boolean IsPassportReaderSupported()
	{
		if(_kdcDeviceInfo == null)
			return false;
		return _kdcDeviceInfo.IsPassportReader();
	}

	
	/**
	 *  This API is used to check whether the reader supports FingerPrint sensor
	 * 
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return true if FingerPrint sensor is supported
	 */
	public boolean IsFingerPrintSupported()
	{
		if(_kdcDeviceInfo == null)
			return false;
		return _kdcDeviceInfo.IsFingerPrint();
	}


	/**
	 * This API is used to check whether the reader’s WiFi is installed successfully.
     *
	 * @return true if WiFi is installed
	 */
	public boolean IsWiFiInstalled()
	{
		// Returns false without sending when the model has no WiFi.
		if (!IsWiFiSupported())
			return false;

		KDCCommandResult result = execCommand(new KDCCommand("GwQ"));
		return KDCConverter.ToBoolean(result.getRawResult());
	}


	/**
	 * This API is used to enable / disable reader’s WiFi power.
	 *
	 * @return - true if command succeeds.
	 */
	public boolean EnableWiFiPower(boolean enable)
	{
		if (!IsWiFiSupported())
			return false;

		// Gated on WiFi support like IsWiFiInstalled; the WiFi commands further down send without
		// that check.
		KDCCommandResult result = execCommand(new KDCCommand("GwPS", enable));
		return result.getStatus();
	}


	/**
	 * This API is used to check whether the reader’s WiFi power is enabled.
	 *
	 * @return - true if WiFi power is enabled
	 */
	public boolean IsWiFiPowerEnabled()
	{
		KDCCommandResult result = execCommand(new KDCCommand("GwPG"));
		return KDCConverter.ToBoolean(result.getRawResult());
	}


	/**
	 * This API is used to enable / disable reader’s WiFi auto connect.
	 *
	 * @return - true if command succeeds.
	 */
	public boolean EnableWiFiAutoConnect(boolean enable)
	{
		KDCCommandResult result = execCommand(new KDCCommand("GwCS", enable));
		return result.getStatus();
	}


	/**
	 * This API is used to check whether the reader’s WiFi auto connect is enabled.
	 *
	 * @return - true if WiFi auto connect is enabled
	 */
	public boolean IsWiFiAutoConnectEnabled()
	{
		KDCCommandResult result = execCommand(new KDCCommand("GwCG"));
		return KDCConverter.ToBoolean(result.getRawResult());
	}


	/**
	 * This API is used to set server IP address to the reader
	 * 
	 * @return - true if Success
	 * @param ip - server IP address; 0.0.0.0 is sent when ip is null
	 */
	public boolean SetWiFiServerIPAddress(String ip)
	{
		String tmpIp = ip == null ? "0.0.0.0" : ip;
		KDCCommand cmd = new KDCCommand("GwSIS", tmpIp);
		cmd.setTerminator("\r");
		KDCCommandResult result = execCommand(cmd);
		return result.getStatus();
	}


	/**
	 * This API is used to set server URL address to the reader
	 * 
	 * @return - True if Success
	 * @param url - server URL address; an empty string is sent when url is null
	 */
	public boolean SetWiFiServerURLAddress(String url)
	{
		// A null URL is sent as an empty string, with the "\r" terminator.
		String tempURL = url != null ? url : "";
		KDCCommand cmd = new KDCCommand("GwSUS", tempURL);
		cmd.setTerminator("\r");
		KDCCommandResult result = execCommand(cmd);
		return result.getStatus();
	}


	/**
	 * This API is used to set server port number to the reader
	 * 
	 * @param port - Server port number
	 * @return - True if Success
	 */
	public boolean SetWiFiServerPortNumber(int port)
	{
		// The number goes to KDCCommand as an int, with the default terminator.
		KDCCommand cmd = new KDCCommand("GwSNS", port);
		KDCCommandResult result = execCommand(cmd);
		return result.getStatus();
	}


	/**
	 * This API is used to get server port number from the reader
	 * 
	 * @return - Server port number
	 */
	public int GetWiFiServerPortNumber()
	{
		KDCCommand cmd = new KDCCommand("GwSNG");
		KDCCommandResult result = execCommand(cmd);
		return KDCConverter.ToInt32(result.getRawResult());
	}


	/**
	 * This API is used to get server IP address from the reader
	 * 
	 * @return - Server IP address String
	 */
	public String GetWiFiServerIPAddress()
	{
		KDCCommand cmd = new KDCCommand("GwSIG");
		KDCCommandResult result = execCommand(cmd);
		return result.getResult();
	}


	/**
	 * This API is used to get server URL address from the reader
	 * 
	 * @return - Server internet URL address String
	 */
	public String GetWiFiServerURLAddress()
	{
		KDCCommand cmd = new KDCCommand("GwSUG");
		KDCCommandResult result = execCommand(cmd);
		return result.getResult();
	}




	/**
	 * Set WiFi protocol for WiFi connection
	 * 
	 * @param protocol
	 *            the protocol to set
	 * @return true for success, false otherwise
	 */
	public boolean SetWiFiProtocol(KDCConstants.WiFiProtocol protocol) {
		// The protocol goes out as its ordinal; null is rejected without sending.
		if (protocol == null)
			return false;

		// Create KDCCommand using specified command information
		KDCCommandResult result = execCommand(new KDCCommand("GwSLS", protocol.ordinal()));
		return result.getStatus();
	}


	/**
	 * Get WiFi protocol set to current KDC
	 * 
	 * @return current WiFi protocol, UDP if the reply matches no protocol
	 */
	public KDCConstants.WiFiProtocol GetWiFiProtocol() {
		// Create KDCCommand using specified command information
		KDCCommandResult result = execCommand(new KDCCommand("GwSLG"));

		// UDP is the fallback when the reply matches no ordinal, including a missing reply.
		KDCConstants.WiFiProtocol retProtocol = KDCConstants.WiFiProtocol.UDP;
		int ordinal = KDCConverter.ToInt32(result.getRawResult());

		for (KDCConstants.WiFiProtocol protocol : KDCConstants.WiFiProtocol.values()) {
			if (ordinal == protocol.ordinal()) {
				retProtocol = protocol;
				break;
			}
		}

		return retProtocol;
	}


	/**
	 * Enable or disable SSL for WiFi connection
	 * 
	 * @param isEnabled
	 *            true to enable, false to disable
	 * @return true for success, false otherwise
	 */
	public boolean EnableWiFiSSL(boolean isEnabled) {
		KDCCommandResult result = execCommand(new KDCCommand("GwSSS", isEnabled));
		return result.getStatus();
	}


	/**
	 * Determine whether SSL is set to KDC or not
	 * 
	 * @return true if SSL is set, false otherwise
	 */
	public boolean IsWiFiSSLEnabled() {
		KDCCommandResult result = execCommand(new KDCCommand("GwSSG"));
		return KDCConverter.ToBoolean(result.getRawResult());
	}


	/**
	 * Set server page for the server
	 * 
	 * @param page
	 *            the server page to set
	 * @return true for success, false otherwise
	 */
	public boolean SetWiFiServerPage(String page) {
		// A null page is sent as an empty string with the "\r" terminator.
		if (page == null) {
			page = "";
		}

		// Create KDCCommand using specified command information
		KDCCommand cmd = new KDCCommand("GwSPS", page);
		cmd.setTerminator("\r");
		KDCCommandResult result = execCommand(cmd);
		return result.getStatus();
	}


	/**
	 * Get server page set to KDC
	 * 
	 * @return current server page
	 */
	public String GetWiFiServerPage() {
		// Create KDCCommand using specified command information
		KDCCommandResult result = execCommand(new KDCCommand("GwSPG"));
		return result.getResult();
	}


	/**
	 * Set WIFI certification data
	 * 
	 * @param buffer
	 *            the buffer data to set for certification, can be null
	 * @return true for success, false otherwise
	 */
	public boolean SetWiFiCertification(byte[] buffer) {
		if (buffer == null) {
			return false;
		}

		// The buffer length is passed ahead of the bytes; null is rejected without sending.
		KDCCommandResult result = execCommand(new KDCCommand("GwSCS", buffer.length, buffer));
		return result.getStatus();
	}


	/**
	 * Get WIFI certification currently set to KDC
	 * 
	 * @return the WiFi certification
	 */
	public byte[] GetWiFiCertification() {
		byte[] buffer = null;

		KDCCommandResult result = execCommand(new KDCCommand("GwSCG"));
		// Only a successful reply with data is used; otherwise null is returned.
		if (result.getStatus() && result.getRawResult() != null) {
			// Skip the first 2 bytes of the reply
			buffer = new byte[result.getRawResult().length - 2];
			System.arraycopy(result.getRawResult(), 2, buffer, 0, result.getRawResult().length - 2);
		}

		return buffer;
	}


	/**
	 * Set SSID for WiFi access point protocol
	 * 
	 * @param ssid
	 *            the SSID for WiFi access point
	 * @return true for success, false otherwise
	 */
	public boolean SetWiFiApSSID(String ssid) {
		// SSID and passcode setters send null as an empty string, with the "\r" terminator.
		if (ssid == null) {
			ssid = "";
		}

		// Create KDCCommand using specified command information
		KDCCommand cmd = new KDCCommand("GwASS", ssid);
		cmd.setTerminator("\r");
		KDCCommandResult result = execCommand(cmd);
		return result.getStatus();
	}


	/**
	 * Get current SSID set to KDC
	 * 
	 * @return current SSID
	 */
	public String GetWiFiApSSID() {
		// Create KDCCommand using specified command information
		KDCCommandResult result = execCommand(new KDCCommand("GwASG"));
		return result.getResult();
	}


	/**
	 * Set passcode for WiFi access point connection
	 * 
	 * @param passcode
	 *            the passcode for access point connection
	 * @return true for success, false otherwise
	 */
	public boolean SetWiFiApPasscode(String passcode) {
		if (passcode == null) {
			passcode = "";
		}

		// Create KDCCommand using specified command information
		KDCCommand cmd = new KDCCommand("GwAPS", passcode);
		cmd.setTerminator("\r");
		KDCCommandResult result = execCommand(cmd);
		return result.getStatus();
	}


	/**
	 * Get current password for WiFi access point mode
	 * 
	 * @return current password
	 */
	public String GetWiFiApPasscode() {
		// Create KDCCommand using specified command information
		KDCCommandResult result = execCommand(new KDCCommand("GwAPG"));
		return result.getResult();
	}


	/**
	 * Initiate software trigger
	 *
	 * @return POS result code
	 */
	public int SoftwareTrigger_POS() {
		// Every _POS method first calls checkExecCondition: 3 while the state machine is busy, 5
		// while commands are disabled, and only 0 lets the command go out. calculateResultCode
		// then turns the reply into the returned code.
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// The command code is a short turned into two bytes by KDCConverter.To2ByteArray; this
		// command has no parameters.
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 16651)));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Enable NFC feature
	 *
	 * @return POS result code
	 */
	public int EnableNFC_POS() {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// Four zero parameter bytes.
		byte[] paramByte = { 0x00, 0x00, 0x00, 0x00 };
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17923), paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Disable NFC feature
	 *
	 * @return POS result code
	 */
	public int DisableNFC_POS() {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17924)));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Enable magnetic stripe reader to read data
	 *
	 * @return POS result code
	 */
	public int EnableMSR_POS() {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = { 0x00 };
		// A single zero parameter byte.
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17921), paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Disable magnetic stripe reader
	 *
	 * @return POS result code
	 */
	public int DisableMSR_POS() {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17922)));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Enable card reader
	 *
	 * @param target
	 *            the card reader target
	 *
	 * @return POS result code
	 */
	public int EnableCardReader_POS(short target) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// Only the low byte of target is sent.
		byte[] paramByte = { (byte) (target & 0xFF) };
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17925), paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Disable card reader
	 * 
	 * @param target
	 *            the card reader target
	 * 
	 * @return POS result code
	 */
	public int DisableCardReader_POS(short target) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = { (byte) (target & 0xFF) };
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17926), paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Read card data from card reader
	 *
	 * @param target
	 *            the card to read
	 * @param timeout
	 *            the timeout value for read operation
	 * @return POS result code
	 */
	public int ReadCard_POS(short target, short timeout) {
		// Public form with the encryption flag fixed at 0.
		return readCard_POS(target, (short) 0, timeout);
	}


	/**
	 * Read card data from card reader
	 * 
	 * @param target
	 *            the card to read
	 * @param encryptionFlag
	 *            the encryption flag
	 * @param timeout
	 *            the timeout value for read operation
	 * @return POS result code
	 */
	private int readCard_POS(short target, short encryptionFlag, short timeout) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// Four bytes: target, encryption flag, then timeout high byte first. Example: timeout 300
		// gives 1 and 44.
		byte[] paramByte = { (byte) (target & 0xFF), (byte) (encryptionFlag & 0xFF), (byte) ((timeout >> 8) & 0xFF),
				(byte) (timeout & 0xFF) };

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20483), paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Cancel read card
	 *
	 * @param target
	 *           the card to cancel reading
	 * @return POS result code
	 */
	public int CancelReadCard_POS(short target) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = { (byte) (target & 0xFF) };
		// Only the low byte of target is sent.
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20484), paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Select EMV application on EMV card
	 *
	 * @param aid
	 *            the index of EMV application
	 * @return POS result code
	 */
	public int SelectEMVApplication_POS(short aid) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = { (byte) (aid & 0xFF) };
		// Only the low byte of the application index is sent.
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20494), paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Initiate EMV transaction
	 * 
	 * @param pinblockFormat
	 *            the pinblock format
	 * @param maxDigit
	 *            the maximum digit for PIN entry
	 * @param transType
	 *            the transaction type
	 * @param authAmount
	 *            the authorization amount
	 * @param otherAmount
	 *            the other amount
	 * @param additionalOperation
	 *            the additional operation
	 * @return POS result code
	 */
	public int InitiateEMVTransaction_POS(short pinblockFormat, short maxDigit, short transType, int authAmount, int otherAmount,
			short additionalOperation) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// Twelve bytes: three single-byte fields, two 4-byte amounts from
		// KDCConverter.To4ByteArray, then the additional-operation byte.
		byte[] paramByte = new byte[12];
		int i = 0;
		paramByte[i++] = (byte) (pinblockFormat & 0xFF);
		paramByte[i++] = (byte) (maxDigit & 0xFF);
		paramByte[i++] = (byte) (transType & 0xFF);

		// 4 bytes, auth amount
		System.arraycopy(KDCConverter.To4ByteArray(authAmount), 0, paramByte, i, 4);
		i += 4;

		// 4 bytes, other amount
		System.arraycopy(KDCConverter.To4ByteArray(otherAmount), 0, paramByte, i, 4);
		i += 4;

		paramByte[i++] = (byte) (additionalOperation & 0xFF);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20495), paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Select EMV application and initiate EMV transaction
	 * 
	 * @param pinblockFormat
	 *            the pinblock format
	 * @param maxDigit
	 *            the maximum digit for PIN entry
	 * @param aid
	 *            the index of EMV application
	 * @param transType
	 *            the transaction type
	 * @param authAmount
	 *            the authorization amount
	 * @param otherAmount
	 *            the other amount
	 * @param additionalOperation
	 *            the additional operation
	 * @return POS result code
	 */
	public int SelectApplicationAndInitiateEMVTransaction_POS(short pinblockFormat, short maxDigit, short aid, short transType, int authAmount,
			int otherAmount, short additionalOperation) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// Thirteen bytes: the same layout as InitiateEMVTransaction_POS, with the application
		// index inserted as the third byte.
		byte[] paramByte = new byte[13];
		int i = 0;
		paramByte[i++] = (byte) (pinblockFormat & 0xFF);
		paramByte[i++] = (byte) (maxDigit & 0xFF);
		paramByte[i++] = (byte) (aid & 0xFF);
		paramByte[i++] = (byte) (transType & 0xFF);

		// 4 bytes, amount
		System.arraycopy(KDCConverter.To4ByteArray(authAmount), 0, paramByte, i, 4);
		i += 4;

		// 4 bytes, other amount
		System.arraycopy(KDCConverter.To4ByteArray(otherAmount), 0, paramByte, i, 4);
		i += 4;

		paramByte[i++] = (byte) (additionalOperation & 0xFF);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20489),
				paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Reply EMV transaction
	 * 
	 * @param tagList
	 *            the EMV tag list to send, can be null
	 * 
	 * @return POS result code
	 */
	public int ReplyEMVTransaction_POS(KPOSEMVTagList tagList) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// A null tag list sends just a zero length.
		short sendTLVsLength = 0;
		if (tagList != null) {
			sendTLVsLength = tagList.GetLength();
		}

		// 2 bytes length followed by the TLVs
		byte[] paramByte = new byte[sendTLVsLength + 2];
		int i = 0;
		paramByte[i++] = (byte) ((sendTLVsLength >> 8) & 0xFF);
		paramByte[i++] = (byte) (sendTLVsLength & 0xFF);
		if (sendTLVsLength > 0) {
			System.arraycopy(tagList.GetTLVs(), 0, paramByte, i, sendTLVsLength);
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20490), paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Enter PIN using PIN pad
	 * 
	 * @param pan
	 *            the pan
	 * @param pinblockFormat
	 *            the pinblock format
	 * @param maxDigit
	 *            the maximum digit for PIN entry
	 * @param timeout
	 *            timeout
	 * @return POS result code
	 */
	public int EnterPIN_POS(String pan, short pinblockFormat, short maxDigit, short timeout) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		int panLen = 0;
		if (pan != null) {
			panLen = pan.length();
		}

		// Five header bytes (format, max digits, 2-byte timeout, PAN length), then the PAN in
		// US-ASCII. Characters outside ASCII still take one byte each, so the length byte matches.
		byte[] paramByte = new byte[panLen + 5];
		Arrays.fill(paramByte, (byte) 0);
		paramByte[0] = (byte) (pinblockFormat);
		paramByte[1] = (byte) (maxDigit);
		paramByte[2] = (byte) ((timeout >> 8) & 0xFF);
		paramByte[3] = (byte) (timeout & 0xFF);
		paramByte[4] = (byte) (panLen);
		if (panLen != 0) {
			byte[] panByte = null;
			try {
				panByte = pan.getBytes("US-ASCII");
			} catch (Exception e) {
				e.printStackTrace();
				// If encoding fails, the PAN area is sent as zeros of the same length.
				panByte = new byte[panLen];
				Arrays.fill(panByte, (byte) 0);
			}
			System.arraycopy(panByte, 0, paramByte, 5, panByte.length);
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20485), paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Cancel the response of command 0x5005
	 * 
	 * @return POS result code
	 */
	public int CancelEnterPIN_POS() {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// No parameters; it cancels a running EnterPIN_POS.
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20486)));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Get device status
	 * 
	 * @return POS result
	 *
	 */
	public KPOSResult GetDeviceStatus_POS() {
		// Fills a KPOSResult from the status reply. Offsets count from STX: the result code at 10,
		// then fixed-width fields from 12. Missing replies give code 1. Shorter replies stop after
		// whatever groups fit: the main block needs 87 bytes, the batch count and Bluetooth name
		// 108, and the keypad flag 109.
		KPOSResult posResult = new KPOSResult();

		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			posResult.setResultCode(resultCode);
			return posResult;
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17952)));
		byte[] respMessage = result.getRawResult();

		if (respMessage == null) {
			posResult.setResultCode(1);
			return posResult;
		}

		// Response message buffer does not have Result Code
		if (respMessage.length < 12) {
			posResult.setResultCode(1);
			return posResult;
		}

		// Set result code for UI
		posResult.setResultCode(respMessage, 10);
		if (posResult.GetResultCode() == 0) {
			// Response message buffer does not have whole data
			if (respMessage.length < 87) {
				return posResult;
			}

			// A 13-byte scratch array with its last byte zeroed; the serial copy fills only 10
			// bytes, the later copies 12.
			byte[] bVersion = new byte[13];
			System.arraycopy(respMessage, 12, bVersion, 0, 10);
			bVersion[12] = 0;
			posResult.setSerialNumber(bVersion);

			System.arraycopy(respMessage, 22, bVersion, 0, 12);
			bVersion[12] = 0;
			posResult.setLoaderVersion(bVersion);

			System.arraycopy(respMessage, 34, bVersion, 0, 12);
			bVersion[12] = 0;
			posResult.setFirmwareVersion(bVersion);

			System.arraycopy(respMessage, 46, bVersion, 0, 12);
			bVersion[12] = 0;
			posResult.setApplicationVersion(bVersion);

			System.arraycopy(respMessage, 70, bVersion, 0, 12);
			bVersion[12] = 0;
			posResult.setBluetoothVersion(bVersion);

			// Barcode type is read from offset 82 and battery status from 84, as single signed
			// bytes widened to short.
			posResult.setBarcodeType((short) (respMessage[82]));
			posResult.setBatteryStatus((short) (respMessage[84]));

			// Response message buffer does not have whole data
			if (respMessage.length < 108) {
				return posResult;
			}

			posResult.setNumOfEMVBatchData(respMessage, 85);

			// The Bluetooth name takes 14 bytes from offset 87, plus a zero byte.
			bVersion = new byte[15];
			System.arraycopy(respMessage, 87, bVersion, 0, 14);
			bVersion[14] = 0;
			posResult.setBTName(bVersion);

			posResult.setCardEnableStatus((short) (respMessage[101]));

			if (respMessage.length < 109) {
				return posResult;
			}
			posResult.setKeypadMenuEntryEnabled((short) (respMessage[106]));
		}

		return posResult;
	}


	/**
	 * Set beep sound values for KDC POS command
	 * 
	 * @param keytoneVolume
	 *            the volume to set for key tone
	 * @param beepVolume
	 *            the volume to set for beep tone
	 * @param beepSoundFlag
	 *            the beep sound flag, true for enable beep sound, false for
	 *            disable beep sound
	 * @param enableBeepPowerOn
	 *            the flag for beep tone when power on, enable or disable
	 * @param enableBeepBarcode
	 *            the flag for beep tone when barcode or swiping, enable or
	 *            disable
	 * @param enableBeepConnection
	 *            the flag for beep tone when connection state, enable or disable
	 * @return POS result code
	 */
	public int SetBeepSound_POS(short keytoneVolume, short beepVolume, boolean beepSoundFlag, boolean enableBeepPowerOn,
			boolean enableBeepBarcode, boolean enableBeepConnection) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// Six bytes: two volumes, then four flags sent as 1 or 0.
		byte[] paramByte = new byte[6];
		int i = 0;

		paramByte[i++] = (byte) (keytoneVolume & 0xFF);
		paramByte[i++] = (byte) (beepVolume & 0xFF);
		paramByte[i++] = (byte) (beepSoundFlag ? 1 : 0);
		paramByte[i++] = (byte) (enableBeepPowerOn ? 1 : 0);
		paramByte[i++] = (byte) (enableBeepBarcode ? 1 : 0);
		paramByte[i++] = (byte) (enableBeepConnection ? 1 : 0);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17953), paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Get current beep sound values set to KDC
	 * <p/>
	 * Use same parameter values of SetBeepSound
	 * 
	 * @return POS result
	 */
	public KPOSResult GetBeepSound_POS() {
		KPOSResult posResult = new KPOSResult();

		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			posResult.setResultCode(resultCode);
			return posResult;
		}

		// The reply carries the same six values at offsets 12 to 17 and needs at least 18 bytes.
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17954)));
		byte[] respMessage = result.getRawResult();

		if (respMessage == null) {
			posResult.setResultCode(1);
			return posResult;
		}

		// Response message buffer does not have Result Code
		if (respMessage.length < 12) {
			posResult.setResultCode(1);
			return posResult;
		}

		// Set result code for UI
		posResult.setResultCode(respMessage, 10);
		if (posResult.GetResultCode() == 0) {
			// Response message buffer does not have whole data
			if (respMessage.length < 18) {
				return posResult;
			}

			posResult.setKeytoneVolume((short) (respMessage[12]));
			posResult.setBeepVolume((short) (respMessage[13]));
			posResult.setBeepSoundFlag((short) (respMessage[14]));
			posResult.setBeepOnPowerOnEvent((short) (respMessage[15]));
			posResult.setBeepOnBarcodeScanEvent((short) (respMessage[16]));
			posResult.setBeepOnConnectionEvent((short) (respMessage[17]));
		}

		return posResult;
	}


	/**
	 * Set keypad menu entry
	 * 
	 * @param enableKeypad
	 *            the enable/disable keypad entry flag
	 * 
	 * @return POS result code
	 */
	public int SetKeypadMenuEntry_POS(boolean enableKeypad) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = new byte[1];
		// One byte, 1 or 0.
		paramByte[0] = (byte) (enableKeypad ? 1 : 0);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17960), paramByte));
		result.getRawResult();
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Synchronize KDC time to application time.
	 * 
	 * @return POS result code
	 */
	public int SyncDateTime_POS() {
		// Sends the phone's current local date and time.
		Calendar appDateTime = Calendar.getInstance();
		return setDateTime_POS(appDateTime);
	}


	/**
	 * Set KDC time
	 * 
	 * @param cal
	 *            the Calendar object to set
	 * @return POS result code, 514 if the year is outside 2000-2099
	 */
	private int setDateTime_POS(Calendar cal) {
		// Years outside 2000 to 2099 return 514 without sending. The year goes out as the year
		// minus 2000 (0 to 99), and Calendar's 0-based month goes out as 1 to 12.
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = new byte[6];
		int i = 0;

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		if (year < 2000 || year > 2099) {
			return 514;
		}

		year = year - 2000; // Convert to 1 byte
		month++; // Month starts from 0

		paramByte[i++] = (byte) (year & 0xFF);
		paramByte[i++] = (byte) (month & 0xFF);
		paramByte[i++] = (byte) (day & 0xFF);
		paramByte[i++] = (byte) (hour & 0xFF);
		paramByte[i++] = (byte) (min & 0xFF);
		paramByte[i++] = (byte) (sec & 0xFF);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17965), paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Get KDC time
	 * 
	 * @return POS result
	 */
	public KPOSResult GetDateTime_POS() {
		KPOSResult posResult = new KPOSResult();

		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			posResult.setResultCode(resultCode);
			return posResult;
		}

		// Six single bytes at offsets 12 to 17, read as signed values and passed on unchanged.
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17966)));
		byte[] respMessage = result.getRawResult();

		if (respMessage == null) {
			posResult.setResultCode(1);
			return posResult;
		}

		// Response message buffer does not have Result Code
		if (respMessage.length < 12) {
			posResult.setResultCode(1);
			return posResult;
		}

		// Set result code for UI
		posResult.setResultCode(respMessage, 10);

		if (posResult.GetResultCode() == 0) {
			// Response message buffer does not have whole data
			if (respMessage.length < 18) {
				return posResult;
			}

			int year = respMessage[12];
			int month = respMessage[13];
			int day = respMessage[14];
			int hour = respMessage[15];
			int min = respMessage[16];
			int sec = respMessage[17];
			posResult.setDateTime(year, month, day, hour, min, sec);
		}

		return posResult;
	}


	/**
	 * Enable battery alarm
	 * 
	 * @param interval the interval for reporting battery status, allowed range
	 *                 is (0,3600]
	 * @param level    the battery level for the alarm
	 * 
	 * @return POS result code, 514 if interval is out of range.
	 */
	public int EnableBatteryAlarm_POS(short interval, short level) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// Intervals outside 1 to 3600 return 514 without sending. Example: 600 goes out as 2 and
		// 88.
		if (interval <= 0 || interval > 3600) {
			return 514;
		}

		byte[] paramByte = new byte[3];
		int i = 0;
		paramByte[i++] = (byte) ((interval >> 8) & 0xFF);
		paramByte[i++] = (byte) (interval & 0xFF);
		paramByte[i++] = (byte) (level & 0xFF);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17927), paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Disable battery alarm
	 * 
	 * @return POS result code.
	 */
	public int DisableBatteryAlarm_POS() {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// No parameters.
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17928)));
		result.getRawResult();
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Read data from POS data input device
	 * 
	 * @param titleID the title id
	 * @param target the POS peripheral port to read data
	 * @param timeout the timeout
	 * @param maxDigit the maximum length of digit to be input
	 * @param enableMask the flag to mask key input
	 * 
	 * @return POS result code
	 */
	public int ReadData_POS(short titleID, short target, short timeout, short maxDigit, boolean enableMask) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// Seven bytes: title id and timeout as 2 bytes each (high first), plus single bytes for
		// target, max digits and the mask flag.
		byte[] paramByte = new byte[7];
		int i = 0;
		paramByte[i++] = (byte) ((titleID >> 8) & 0xFF);
		paramByte[i++] = (byte) (titleID & 0xFF);
		paramByte[i++] = (byte) (target & 0xFF);
		paramByte[i++] = (byte) ((timeout >> 8) & 0xFF);
		paramByte[i++] = (byte) (timeout & 0xFF);
		paramByte[i++] = (byte) (maxDigit & 0xFF);
		paramByte[i++] = (byte) (enableMask ? 1 : 0);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 16645), paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Cancel Read Data started by ReadData_POS
	 * 
	 * @return POS result code
	 */
	public int CancelReadData_POS() {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// No parameters; it cancels ReadData_POS.
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 16646)));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Find KDC
	 * 
	 * @param count the count value to send
	 * 
	 * @return result for executing POS command
	 */
	public int FindMyKDC_POS(short count) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = new byte[1];
		// Only the low byte of count is sent.
		paramByte[0] = (byte) (count & 0xFF);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 16650), paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Set display message
	 * 
	 * @param row1    the message for line 1
	 * @param row2    the message for line 2
	 * @param row3    the message for line 3
	 * @param row4    the message for line 4
	 * @param timeout value for displaying message
	 * @return POS result code
	 */
	public int SetDisplayMessage_POS(String row1, String row2, String row3, String row4, short timeout) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// 58 bytes: a 2-byte timeout, then four 14-byte line slots. No locale byte is sent, and
		// the text uses the platform charset.
		byte[] paramByte = new byte[58];
		int i = 0;

		paramByte[i++] = (byte) ((timeout >> 8) & 0xFF);
		paramByte[i++] = (byte) (timeout & 0xFF);
		i = setMessageParam(row1, 0, paramByte, i, null);
		i = setMessageParam(row2, 0, paramByte, i, null);
		i = setMessageParam(row3, 0, paramByte, i, null);
		setMessageParam(row4, 0, paramByte, i, null);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 16652), paramByte));
		return calculateResultCode(result.getRawResult());
	}


	/**
	 * Clear display
	 * 
	 * @return POS result code
	 */
	public int ClearDisplay_POS() {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// No parameters.
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 16642)));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Rejects lines outside 1 to 4 and max digits above 13 with 514, after the state check. Six
	 * parameter bytes: line, digits, two flags, 2-byte timeout.
	 */
	public int EnableKeypad_POS(short line, short maxDigit, boolean clearFlag, boolean enableMask, short timeout)
	{
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;

			///////////////////////////////////////////////////////////////////////
			// Check arguments ...
			///////////////////////////////////////////////////////////////////////
			if (line < 1 || line > 4)
				return 514;
			if (maxDigit > 13)
				return 514;
			
			///////////////////////////////////////////////////////////////////////
			// Send enable keypad command ...
			///////////////////////////////////////////////////////////////////////
			byte[] paramByte = new byte[6];
			int index = 0;
			paramByte[index++] = (byte)(line & 0xff);
			paramByte[index++] = (byte)(maxDigit & 0xff);
			paramByte[index++] = (byte)(clearFlag ? 1 : 0);
    		paramByte[index++] = (byte)(enableMask ? 1 : 0);
    		paramByte[index++] = (byte)((timeout >> 8) & 0xff);
    		paramByte[index++] = (byte)((timeout) & 0xff);
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 16653), paramByte);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	
	/**
	 * No parameters.
	 */
	public int EnableKeypadEventOnly_POS()
	{
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Send enable keypad (event only) command ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 16654));
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	
	/**
	 * One flag byte.
	 */
	public int DisableKeypad_POS(boolean clearFlag)
	{
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Send disable keypad command ...
			///////////////////////////////////////////////////////////////////////
			byte[] paramByte = new byte[1];
			paramByte[0] = (byte)(clearFlag ? 1 : 0);
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 16655), paramByte);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}


	/**
	 * Sixteen bytes: 2-byte timeout, three single bytes, two 4-byte amounts, the PIN-support byte,
	 * then two zero bytes.
	 */
	public int ReadEmvCLCard_POS(short pinblockFormat, short maxPINLength, short transactionType,
			int preTransactionAmount, int preTransactionOtherAmount, short onlinePINSupport, short timeout)
	{
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Send read EMV contactless card command ...
			///////////////////////////////////////////////////////////////////////
			int index = 0;
			byte[] paramByte = new byte[16];
    		paramByte[index++] = (byte)((timeout >> 8) & 0xff);
    		paramByte[index++] = (byte)((timeout) & 0xff);
			paramByte[index++] = (byte)(pinblockFormat & 0xff);
			paramByte[index++] = (byte)(maxPINLength & 0xff);
			paramByte[index++] = (byte)(transactionType & 0xff);
			System.arraycopy(KDCConverter.To4ByteArray(preTransactionAmount), 0, paramByte, index, 4);
			index += 4;
			System.arraycopy(KDCConverter.To4ByteArray(preTransactionOtherAmount), 0, paramByte, index, 4);
			index += 4;
			paramByte[index++] = (byte)(onlinePINSupport & 0xff);
			paramByte[index++] = (byte)0x00;
			paramByte[index++] = (byte)0x00;
			
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 20491), paramByte);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	
	/**
	 * No parameters.
	 */
	public int StopEmvCLTransaction_POS()
	{
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Send stop EMV contactless transaction command ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 20493));
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	
	// The result code is held in bytes 10 and 11 of the response.
	private int calculateResultCode(byte[] rawResult)
	{
		// Example: a valid reply gives whatever KDCConverter.ToInt makes of bytes 10 and 11. A
		// null reply (timeout, error frame or non-POS reader) gives 1, and a reply shorter than 12
		// bytes gives 4.
		if (rawResult != null)
		{
			if (rawResult.length >= 12)
			{
				byte[] temp = new byte[2];
				temp[0] = rawResult[10];
				temp[1] = rawResult[11];
				return KDCConverter.ToInt(temp);
			}
			else
				return 4;
		}
		else
			return 1;
	}

	
	/**
	 * Key types other than 1 and 2 return 514 even before the state check.
	 */
	public int BeginRKLMode_POS(short keyType)
	{
		///////////////////////////////////////////////////////////////////////
		// Check arguments ...
		///////////////////////////////////////////////////////////////////////
		if (keyType != 1 && 
				keyType != 2)
			return 514;
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;

			///////////////////////////////////////////////////////////////////////
			// Call KDC command ...
			///////////////////////////////////////////////////////////////////////
			byte[] paramByte = new byte[1];
			paramByte[0] = (byte)(keyType & 0xff);
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 18177), paramByte);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}


	/**
	 * No parameters.
	 */
	public int EndRKLMode_POS()
	{
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Send end RKL mode command ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 18178));
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}


	/**
	 * Needs 12 + 6 + 512 = 530 bytes on success: a 6-byte serial number at 12 and a 512-byte
	 * signature at 18. Anything shorter turns the result code into 1.
	 */
	public KPOSResult GetRKLSerialNumberAndSignature_POS()
	{
		KPOSResult retVal = new KPOSResult();
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			retVal.setResultCode(resultCode);
			return retVal;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Request RKL serial number and signature ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 18179));
			
			commandResult = execCommand(posCommand);

			byte[] rawResult = commandResult.getRawResult();
			
			if (rawResult != null)
			{
				if (rawResult.length >= 12)
				{
					retVal.setResultCode(rawResult, 10);
					
					if ((retVal.GetResultCode() == 0))
					{
						if (rawResult.length < 18 + 512)
						{
							retVal.setResultCode(1);
							return retVal;
						}
						
						byte[] bytesRklSerialNumber = new byte[6];
						byte[] bytesRklSerialNumberSignature = new byte[512];
						
						System.arraycopy(rawResult, 12, bytesRklSerialNumber, 0, 6);
						System.arraycopy(rawResult, 18, bytesRklSerialNumberSignature, 0, 512);
						
						retVal.setRKLSerialNumber(bytesRklSerialNumber, 6);
						retVal.setRKLSerialNumberSignature(bytesRklSerialNumberSignature);
					}
				}
				else
				{
					retVal.setResultCode(1);
				}
			}
			else
			{
				retVal.setResultCode(1);
			}
		}
		
		return retVal;
	}


	/**
	 * Layout after the result code: a 2-byte key size at 12, the key, then a 512-byte signature.
	 * Each piece is length-checked, and a shortfall sets code 1. A key size of 0 stores no key but
	 * still requires the signature.
	 */
	public KPOSResult GetKDCPublicKeyAndSignature_POS()
	{
		KPOSResult retVal = new KPOSResult();
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			retVal.setResultCode(resultCode);
			return retVal;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Request KDC public key and signature ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 18180));
			
			commandResult = execCommand(posCommand);

			byte[] rawResult = commandResult.getRawResult();
			
			if (rawResult != null)
			{
				if (rawResult.length >= 12)
				{
					retVal.setResultCode(rawResult, 10);
					
					if ((retVal.GetResultCode() == 0))
					{
						byte[] bytesKDCPublicKey;
						byte[] bytesKDCPublicKeySignature;
						byte[] bytesKDCPublicKeySize;
						
						int index = 12;
						
						/* KDC Public key */
						
						{
							if (rawResult.length < index + 2)
							{
								retVal.setResultCode(1);
								return retVal;
							}
							
							bytesKDCPublicKeySize = new byte[2];
							bytesKDCPublicKeySize[0] = rawResult[index++];
							bytesKDCPublicKeySize[1] = rawResult[index++];
							
							int keySize = KDCConverter.ToInt(bytesKDCPublicKeySize);
							
							if (keySize > rawResult.length - index)
							{
								retVal.setResultCode(1);
								return retVal;
							}
							
							if (keySize > 0)
							{
								bytesKDCPublicKey = new byte[keySize];
								System.arraycopy(rawResult, index, bytesKDCPublicKey, 0, keySize);
								index += keySize;
								
								retVal.setKDCPublicKey(bytesKDCPublicKey, keySize);
							}
						}
						
						/* KDC Public Key Signature */
						
						{
							if (rawResult.length - index < 512)
							{
								retVal.setResultCode(1);
								return retVal;
							}
							
							bytesKDCPublicKeySignature = new byte[512];
							System.arraycopy(rawResult, index, bytesKDCPublicKeySignature, 0, 512);
							
							retVal.setKDCPublicKeySignature(bytesKDCPublicKeySignature);
						}
						
					}
				}
				else
				{
					retVal.setResultCode(1);
				}
			}
			else
			{
				retVal.setResultCode(1);
			}
		}
		
		return retVal;
	}

	
	/**
	 * The signature must be exactly 256 bytes, or 514 is returned. The key skips the first
	 * SEQUENCE_HEADER.length bytes before hex encoding, while the 2-byte length field carries the
	 * full input key length.
	 */
	public int LoadHSMPublicKeyAndSignature_POS(byte[] HSMPublicKeyArray, byte[] HSMPublicKeySignatureArray)
	{
		///////////////////////////////////////////////////////////////////////
		// Check arguments ...
		///////////////////////////////////////////////////////////////////////
		if (HSMPublicKeyArray == null || HSMPublicKeySignatureArray == null)
			return 514;
		
		if (HSMPublicKeySignatureArray.length != 256)
			return 514;
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			byte[] asciiHexEncodedPublicKey = null;
			byte[] asciiHexEncodedPublicKeySignature = null;
			
			
			asciiHexEncodedPublicKey = KDCConverter.HexArray2ASCIIHexArray(HSMPublicKeyArray, KPOSConstants.SEQUENCE_HEADER.length, HSMPublicKeyArray.length - KPOSConstants.SEQUENCE_HEADER.length);
			asciiHexEncodedPublicKeySignature = KDCConverter.HexArray2ASCIIHexArray(HSMPublicKeySignatureArray, 0, HSMPublicKeySignatureArray.length);
			
			byte[] paramBytes = new byte[2 + asciiHexEncodedPublicKey.length + asciiHexEncodedPublicKeySignature.length];
			
			int index = 0;
			paramBytes[index++] = (byte)((HSMPublicKeyArray.length >> 8) & 0xff);
			paramBytes[index++] = (byte)((HSMPublicKeyArray.length) & 0xff);
			
			// Copy hsm public key
			System.arraycopy(asciiHexEncodedPublicKey, 0, paramBytes, index, asciiHexEncodedPublicKey.length);
			index += asciiHexEncodedPublicKey.length;
			
			// Copy hsm public key signature
			System.arraycopy(asciiHexEncodedPublicKeySignature, 0, paramBytes, index, asciiHexEncodedPublicKeySignature.length);

			///////////////////////////////////////////////////////////////////////
			// Send HSM public key and signature ...
			///////////////////////////////////////////////////////////////////////
			
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 18181), paramBytes);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	
	/**
	 * Six bytes at offset 12; a shorter successful reply sets code 1.
	 */
	public KPOSResult GetKDCRandomNumber_POS()
	{
		KPOSResult retVal = new KPOSResult();
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			retVal.setResultCode(resultCode);
			return retVal;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Request KDC random number ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 18182));
			
			commandResult = execCommand(posCommand);

			byte[] rawResult = commandResult.getRawResult();
			
			if (rawResult != null)
			{
				if (rawResult.length >= 12)
				{
					retVal.setResultCode(rawResult, 10);

					if (retVal.GetResultCode() == 0)
					{
						int index = 12;
						if (rawResult.length < index + 6)
						{
							retVal.setResultCode(1);
							return retVal;
						}
						byte[] bytesKDCRandomNumber = new byte[6];
						System.arraycopy(rawResult, index, bytesKDCRandomNumber, 0, 6);
						retVal.setRandomNumber(bytesKDCRandomNumber, 6);
					}
				}
				else
				{
					retVal.setResultCode(1);
				}
			}
			else
			{
				retVal.setResultCode(1);
			}
		}
		
		return retVal;
	}

	
	/**
	 * Two length bytes for the key, the key, then the KSN bytes, whose length is not sent.
	 */
	public int LoadDUKPTKeyWithRSAkey_POS(byte[] encryptedInitialDukptKeyByte, byte[] KSNByte)
	{
		///////////////////////////////////////////////////////////////////////
		// Check arguments ...
		///////////////////////////////////////////////////////////////////////
		if (encryptedInitialDukptKeyByte == null || KSNByte == null)
			return 514;
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			byte[] paramBytes = new byte[2 + encryptedInitialDukptKeyByte.length + KSNByte.length];
			
			int index = 0;
			paramBytes[index++] = (byte)((encryptedInitialDukptKeyByte.length >> 8) & 0xff);
			paramBytes[index++] = (byte)((encryptedInitialDukptKeyByte.length) & 0xff);
			
			// Copy encrypted DUKPT key
			System.arraycopy(encryptedInitialDukptKeyByte, 0, paramBytes, index, encryptedInitialDukptKeyByte.length);
			index += encryptedInitialDukptKeyByte.length;
			
			// Copy KSN
			System.arraycopy(KSNByte, 0, paramBytes, index, KSNByte.length);

			///////////////////////////////////////////////////////////////////////
			// Send DUKPT key encrypted with RSA key ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 18183), paramBytes);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	
	/**
	 * Two length bytes, high first, then the key.
	 */
	public int LoadFixedKeyWithRSAkey_POS(byte[] encryptedFixedKeyBytes)
	{
		///////////////////////////////////////////////////////////////////////
		// Check arguments ...
		///////////////////////////////////////////////////////////////////////
		if (encryptedFixedKeyBytes == null)
			return 514;
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			byte[] paramBytes = new byte[2 + encryptedFixedKeyBytes.length];
			
			int index = 0;
			paramBytes[index++] = (byte)((encryptedFixedKeyBytes.length >> 8) & 0xff);
			paramBytes[index++] = (byte)((encryptedFixedKeyBytes.length) & 0xff);
			
			// Copy encrypted fixed key
			System.arraycopy(encryptedFixedKeyBytes, 0, paramBytes, index, encryptedFixedKeyBytes.length);
			
			///////////////////////////////////////////////////////////////////////
			// Send fixed key encrypted with RSA key ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 18184), paramBytes);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}


	public KPOSResult GetKTCHardwareModelNumber_POS()
	{
		KPOSResult retVal = new KPOSResult();
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			retVal.setResultCode(resultCode);
			return retVal;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Request KTC hardware model number ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 17963));
			
			commandResult = execCommand(posCommand);

			byte[] rawResult = commandResult.getRawResult();
			
			if (rawResult != null)
			{
				if (rawResult.length >= 12)
				{
					retVal.setResultCode(rawResult, 10);

					if (retVal.GetResultCode() == 0)
					{
						int index = 12;
						
						// KPOSResult reads the model number starting at offset 12.
						retVal.setKTCHWModelNumber(rawResult, index);
					}
				}
				else
				{
					retVal.setResultCode(1);
				}
			}
			else
			{
				retVal.setResultCode(1);
			}
		}
		
		return retVal;
	}

	
	/**
	 * Exactly 16 bytes are required, or 514 is returned.
	 */
	public int SetSSGEncryptSeedPAN_POS(byte[] panBytes)
	{
		///////////////////////////////////////////////////////////////////////
		// Check arguments ...
		///////////////////////////////////////////////////////////////////////
		if (panBytes == null || panBytes.length != 16)
			return 514;
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			byte[] paramBytes = new byte[panBytes.length];
			
			// Copy seed
			System.arraycopy(panBytes, 0, paramBytes, 0, panBytes.length);
			
			///////////////////////////////////////////////////////////////////////
			// Send encryption seed ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 17964), paramBytes);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	
	public int ReadICCash_POS(short timeout, boolean allowManualKeyIn)
	{
		int resultCode = checkExecCondition();
		if (resultCode != 0)
			return resultCode;
		
		KPOSCommand posCommand;
		KDCCommandResult commandResult;
		
		
		///////////////////////////////////////////////////////////////////////
		// Send read IC cash command ...
		///////////////////////////////////////////////////////////////////////
		byte[] paramBytes = new byte[3];
		
		int index = 0;
		paramBytes[index++] = (byte)((timeout >> 8) & 0xff);
		paramBytes[index++] = (byte)((timeout) & 0xff);
		// The third byte is 0 when manual key-in is allowed and 1 when it is not.
		paramBytes[index++] = (byte)(allowManualKeyIn ? 0 : 1);
		
		
		posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 20497), paramBytes);
		
		commandResult = execCommand(posCommand);
		
		return (calculateResultCode(commandResult.getRawResult()));
		
	}

	
	public int SelectICCashAccount_POS(short accountType)
	{
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;

			///////////////////////////////////////////////////////////////////////
			// Call KDC command ...
			///////////////////////////////////////////////////////////////////////
			byte[] paramByte = new byte[1];
			// Only the low byte of the account type is sent.
			paramByte[0] = (byte)(accountType & 0xff);
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 20498), paramByte);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	
	
	/**
	 * One length byte, then keyLength bytes of the key. keyLength must not exceed the array
	 * length, or the copy throws.
	 */
	public int LoadKICCPINEncryptionKey_POS(byte[] encryptedKey, short keyLength)
	{
		///////////////////////////////////////////////////////////////////////
		// Check arguments ...
		///////////////////////////////////////////////////////////////////////
		if (encryptedKey == null)
			return 514;
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			byte[] paramBytes = new byte[1 + keyLength];
			
			int index = 0;
			paramBytes[index++] = (byte)(keyLength & 0xff);
			
			// Copy encrypted key
			System.arraycopy(encryptedKey, 0, paramBytes, index, keyLength);
			
			///////////////////////////////////////////////////////////////////////
			// Send KICC PIN encryption key ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 16897), paramBytes);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	
	////////////////////////////////////////////////////////////////////////////////////////
	// KICC Encryption Key Loading Methods ...
	////////////////////////////////////////////////////////////////////////////////////////
	
	public KPOSResult GetKICCSessionKeyForIPEKPublicKey_POS()
	{
		// Same layout as the public-key reply: a 2-byte size at 12, then that many key bytes;
		// shortfalls set code 1.
		KPOSResult retVal = new KPOSResult();
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		{
			int resultCode = checkExecCondition();
			
			if (resultCode != 0)
			{
				retVal.setResultCode(resultCode);
				return retVal;
			}
		}
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Request KICC session key for IPEK public key ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 16898));
			
			commandResult = execCommand(posCommand);
			
			byte[] rawResult = commandResult.getRawResult();
			
			if (rawResult != null)
			{
				if (rawResult.length >= 12)
				{
					retVal.setResultCode(rawResult, 10);

					if (retVal.GetResultCode() == 0)
					{
						/* KICC Session Key for IPEK Public Key */
						int index = 12;
						if (rawResult.length < index + 2)
						{
							retVal.setResultCode(1);
							return retVal;
						}
						byte[] keySizeByte = new byte[2];
						keySizeByte[0] = rawResult[index++];
						keySizeByte[1] = rawResult[index++];
						
						int keySize = KDCConverter.ToInt(keySizeByte);
						
						if (keySize > rawResult.length - index)
						{
							retVal.setResultCode(1);
							return retVal;
						}
						
						if (keySize > 0)
						{
							byte[] pinEncKeyByte = new byte[keySize];
							System.arraycopy(rawResult, index, pinEncKeyByte, 0, keySize);
							
							retVal.setKICCSessionKeyBytes(pinEncKeyByte, keySize);
						}
					}
				}
				else
				{
					retVal.setResultCode(1);
				}
			}
			else
			{
				retVal.setResultCode(1);
			}
		}
		
		return retVal;
	}

	
	/**
	 * Two length bytes, high first, then keyLength bytes, which must not exceed the array length.
	 */
	public int LoadKICCIPEKPublicKey_POS(byte[] encryptedIPEKPublicKey, short keyLength)
	{
		///////////////////////////////////////////////////////////////////////
		// Check arguments ...
		///////////////////////////////////////////////////////////////////////
		if (encryptedIPEKPublicKey == null)
			return 514;
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			byte[] paramBytes = new byte[2 + keyLength];
			
			int index = 0;
			paramBytes[index++] = (byte)((keyLength >> 8) & 0xff);
			paramBytes[index++] = (byte)((keyLength) & 0xff);
			
			// Copy encrypted key
			System.arraycopy(encryptedIPEKPublicKey, 0, paramBytes, index, keyLength);
			
			///////////////////////////////////////////////////////////////////////
			// Send KICC IPEK public key ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 16899), paramBytes);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	
	public KPOSResult GetKICCSessionKeyForIPEK_POS()
	{
		// Same parsing as GetKICCSessionKeyForIPEKPublicKey_POS, for a different command.
		KPOSResult retVal = new KPOSResult();
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		{
			int resultCode = checkExecCondition();
			
			if (resultCode != 0)
			{
				retVal.setResultCode(resultCode);
				return retVal;
			}
		}
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Request KICC session key for IPEK ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 16900));
			
			commandResult = execCommand(posCommand);
			
			byte[] rawResult = commandResult.getRawResult();
			
			if (rawResult != null)
			{
				if (rawResult.length >= 12)
				{
					retVal.setResultCode(rawResult, 10);

					if (retVal.GetResultCode() == 0)
					{
						/* KICC Session Key for IPEK */
						int index = 12;
						if (rawResult.length < index + 2)
						{
							retVal.setResultCode(1);
							return retVal;
						}
						byte[] keySizeByte = new byte[2];
						keySizeByte[0] = rawResult[index++];
						keySizeByte[1] = rawResult[index++];
						
						int keySize = KDCConverter.ToInt(keySizeByte);
						
						if (keySize > rawResult.length - index)
						{
							retVal.setResultCode(1);
							return retVal;
						}
						
						if (keySize > 0)
						{
							byte[] pinEncKeyByte = new byte[keySize];
							System.arraycopy(rawResult, index, pinEncKeyByte, 0, keySize);
							
							retVal.setKICCSessionKeyBytes(pinEncKeyByte, keySize);
						}
					}
				}
				else
				{
					retVal.setResultCode(1);
				}
			}
			else
			{
				retVal.setResultCode(1);
			}
		}
		
		return retVal;
	}

	
	/**
	 * Same layout as LoadKICCIPEKPublicKey_POS.
	 */
	public int LoadKICCIPEK_POS(byte[] encryptedIPEK, short keyLength)
	{
		///////////////////////////////////////////////////////////////////////
		// Check arguments ...
		///////////////////////////////////////////////////////////////////////
		if (encryptedIPEK == null)
			return 514;
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			byte[] paramBytes = new byte[2 + keyLength];
			
			int index = 0;
			paramBytes[index++] = (byte)((keyLength >> 8) & 0xff);
			paramBytes[index++] = (byte)((keyLength) & 0xff);
			
			// Copy encrypted key
			System.arraycopy(encryptedIPEK, 0, paramBytes, index, keyLength);
			
			///////////////////////////////////////////////////////////////////////
			// Send KICC IPEK ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 16901), paramBytes);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	
	public int CheckKTCDeviceIntegrity_POS()
	{
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Send device integrity check command ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 17667));
			
			// No parameters.
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}


	public int VerifyKTCPOSTerminal_POS(String posTerminalNumber)
	{
		if (posTerminalNumber == null)
		{
			return 514;
		}
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Send POS terminal number, zero padded or cut to 16 bytes ...
			///////////////////////////////////////////////////////////////////////
			byte[] paramBytes = new byte[16];
			// The terminal number is zero-padded or cut to 16 bytes in the platform charset; for
			// example, a 20-byte number sends its first 16 bytes.
			Arrays.fill(paramBytes, (byte)0);
			
			byte[] posTerminalNumberBytes = posTerminalNumber.getBytes();
			
			if (posTerminalNumberBytes.length > 16)
			{
				System.arraycopy(posTerminalNumberBytes, 0, paramBytes, 0, 16);
			}
			else
			{
				System.arraycopy(posTerminalNumberBytes, 0, paramBytes, 0, posTerminalNumberBytes.length);
			}
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 17668), paramBytes);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	
	public KPOSResult GetKICCKCVs_POS()
	{
		KPOSResult retVal = new KPOSResult();
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			retVal.setResultCode(resultCode);
			return retVal;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Request KICC key check values ...
			///////////////////////////////////////////////////////////////////////
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 17968));
			
			commandResult = execCommand(posCommand);

			byte[] rawResult = commandResult.getRawResult();
			
			if (rawResult != null)
			{
				if (rawResult.length >= 12)
				{
					retVal.setResultCode(rawResult, 10);

					if (retVal.GetResultCode() == 0)
					{
						// A count byte at 12, then 8 bytes per key: index, 4-byte code, 3-byte
						// check value. Example: 2 keys need 16 bytes after the count, or the
						// result code becomes 1.
						int index = 12;
						if (rawResult.length < index + 1)
						{
							retVal.setResultCode(1);
							return retVal;
						}
						short numberOfkeys = (short)(rawResult[index++] & 0xff);
						
						if (rawResult.length - index < numberOfkeys * 8)
						{
							retVal.setResultCode(1);
							return retVal;
						}
						
						if (numberOfkeys > 0)
						{
							KPOSKeyCheckValue[] keyCheckValues = new KPOSKeyCheckValue[numberOfkeys];
							
							for (int i=0; i<numberOfkeys; i++)
							{
								short index_key = (short)(rawResult[index++] & 0xff);
								
								byte[] vanCode = new byte[4];
								System.arraycopy(rawResult, index, vanCode, 0, 4);
								index += 4;
								
								byte[] kcv = new byte[3];
								System.arraycopy(rawResult, index, kcv, 0, 3);
								index += 3;
								
								KPOSKeyCheckValue keyCheckValue = new KPOSKeyCheckValue(index_key, vanCode, kcv);
								
								keyCheckValues[i] = keyCheckValue;
							}
							
							retVal.setKeyCheckValueList(keyCheckValues);
						}
					}
				}
				else
				{
					retVal.setResultCode(1);
				}
			}
			else
			{
				retVal.setResultCode(1);
			}
		}
		
		return retVal;
	}

	
	public KPOSResult GetSupportedLocales_POS()
	{
		KPOSResult retVal = new KPOSResult();
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			retVal.setResultCode(resultCode);
			
			return retVal;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 20993));
			
			commandResult = execCommand(posCommand);

			byte[] rawResult = commandResult.getRawResult();
			
			if (rawResult != null)
			{
				if (rawResult.length >= 12)
				{
					retVal.setResultCode(rawResult, 10);

					if (retVal.GetResultCode() == 0)
					{
						// The locale byte is optional; a reply of exactly 12 bytes leaves it
						// unset.
						if (rawResult.length >= 13)
						{
							int index = 12;
							byte supportedLocales = rawResult[index];
							retVal.setSupportedLocales(supportedLocales);
						}
					}
				}
				else
				{
					retVal.setResultCode(1);
				}
			}
			else
			{
				retVal.setResultCode(1);
			}
		}
		
		return retVal;
	}


    /**
     * KPOS SDK
     * SetDisplayMessage_POS()
     *
     * @param message1 message to display
     * @param message2 message to display
     * @param message3 message to display
     * @param message4 message to display
     * @param locale KPOSLocale used for the messages
     * @param timeout Command timeout value in second. If 0 is specified, no timeout will be set.
     * @return result ( Refer to SDK Status )
     */
    public int SetDisplayMessage_POS(String message1, String message2, String message3, String message4, KPOSConstants.KPOSLocale locale, short timeout) {
        int st = checkExecCondition();
        if(st != 0) {
            return st;
        }

        KDCCommandResult result;
        // A null locale falls back to ENGLISH, whose id byte and encoding are used for all four
        // lines.
        if(locale == null) locale = KPOSConstants.KPOSLocale.ENGLISH;

        // 59 bytes: a 2-byte timeout, a locale id, then four 14-byte line slots.
        byte[] paramByte = new byte[59];
        int index = 0;
        //param1: timeout(2)
        paramByte[index++] = (byte) ((timeout >> 8) & 0xFF);
        paramByte[index++] = (byte) (timeout & 0xFF);
        //param2: locale(1)
        paramByte[index++] = locale.getId();
        //param3,4,5,6
        index = setMessageParam(message1, 0, paramByte, index, locale);
        index = setMessageParam(message2, 0, paramByte, index, locale);
        index = setMessageParam(message3, 0, paramByte, index, locale);
        index = setMessageParam(message4, 0, paramByte, index, locale);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 20994), paramByte);
        result = execCommand(command);
        return calculateResultCode(result.getRawResult());
    }


    // Writes a length byte followed by up to 13 message bytes into a 14-byte slot
    // starting at paramIndex; returns the index after the slot.
    private int setMessageParam(String message, int paramPos, byte[] param, int paramIndex, KPOSConstants.KPOSLocale locale) {
        int dataLength = 0;
        byte[] bytes = null;

        if(message != null) {
            if(locale == null)
                bytes = message.getBytes();
            else
                try {
                    bytes = message.getBytes(locale.getEncoding());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
        }

        // Example: a 20-byte message writes 13 at paramIndex, followed by its first 13 bytes. A
        // null message or an unsupported encoding writes length 0 and leaves the slot zero.
        if (bytes != null)
            dataLength = Math.min(13, bytes.length);

        param[paramIndex] = (byte) dataLength;
        if (bytes != null)
            System.arraycopy(bytes, 0, param, paramIndex + 1, dataLength);

        return (paramIndex + 1 + 13);
    }


    /**
     * KPOS SDK
     * SetDisplayMessageAndReadKeypad_POS()
     *
     * @param lineNumber1 message id of line 1
     * @param lineNumber2 message id of line 2
     * @param lineNumber3 message id of line 3
     * @param lineNumber4 message id of line 4
     * @param locale KPOSLocale used for the messages
     * @param displayType Display message keypad type (0 or 1)
     * @param isMaskingEnabled Specifies the keypad input masking
     * @param keypadIndicateLine line number of the key input (1 ~ 4)
     * @param alignment alignment of the key input
     * @param maxLenKeypadReturn Maximum length of key values (1 ~ 13)
     * @param timeout Command timeout value in second. If 0 is specified, no timeout will be set.
     * @return result ( Refer to SDK Status )
     */
    public int SetDisplayMessageAndReadKeypad_POS(short lineNumber1, short lineNumber2, short lineNumber3, short lineNumber4, KPOSConstants.KPOSLocale locale, short displayType, boolean isMaskingEnabled, short keypadIndicateLine, KPOSConstants.KPOSAlign alignment, short maxLenKeypadReturn, short timeout) {
        int st = checkExecCondition();
        if(st != 0) {
            return st;
        }

        KDCCommandResult result;
        if(locale == null) locale = KPOSConstants.KPOSLocale.ENGLISH;

        //check params
        if(displayType != 0 && displayType != 1)
            return  514;
        if(keypadIndicateLine < 1 || keypadIndicateLine > 4)
            return  514;
        if(maxLenKeypadReturn < 1 || maxLenKeypadReturn > 13)
            return  514;

        // Sixteen bytes: timeout, locale, four 2-byte message ids, then the five keypad bytes.
        byte[] paramByte = new byte[16];
        int index = 0;
        //param1: timeout(2)
        paramByte[index++] = (byte) ((timeout >> 8) & 0xFF);
        paramByte[index++] = (byte) (timeout & 0xFF);
        //param2: locale(1)
        paramByte[index++] = locale.getId();
        //param3,4,5,6
        paramByte[index++] = (byte) ((lineNumber1 >> 8) & 0xFF);
        paramByte[index++] = (byte) (lineNumber1 & 0xFF);
        paramByte[index++] = (byte) ((lineNumber2 >> 8) & 0xFF);
        paramByte[index++] = (byte) (lineNumber2 & 0xFF);
        paramByte[index++] = (byte) ((lineNumber3 >> 8) & 0xFF);
        paramByte[index++] = (byte) (lineNumber3 & 0xFF);
        paramByte[index++] = (byte) ((lineNumber4 >> 8) & 0xFF);
        paramByte[index++] = (byte) (lineNumber4 & 0xFF);
        //param7
        paramByte[index++] = (byte) (displayType & 0xFF);
        //param8
        paramByte[index++] = (byte) (isMaskingEnabled ? 1 : 0);
        //param9
        paramByte[index++] = (byte) (keypadIndicateLine & 0xFF);
        //param10
        paramByte[index++] = (byte) alignment.value();
        //param11
        paramByte[index++] = (byte) (maxLenKeypadReturn & 0xFF);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 20995), paramByte);
        result = execCommand(command);

        return calculateResultCode(result.getRawResult());
    }


    public int SetDisplayMessageAndReadKeypad_POS(String message1, String message2, String message3, String message4, KPOSConstants.KPOSLocale locale, short displayType, boolean isMaskingEnabled, short keypadIndicateLine, KPOSConstants.KPOSAlign alignment, short maxLenKeypadReturn, short timeout) {
        int st = checkExecCondition();
        if(st != 0) {
            return st;
        }

        KDCCommandResult result;
        if(locale == null) locale = KPOSConstants.KPOSLocale.ENGLISH;

        //check params
        if(displayType != 0 && displayType != 1)
            return  514;
        if(keypadIndicateLine < 1 || keypadIndicateLine > 4)
            return  514;
        if(maxLenKeypadReturn < 1 || maxLenKeypadReturn > 13)
            return  514;

        // 64 bytes: 2 + 1 + four 14-byte slots + the five keypad bytes.
        byte[] paramByte = new byte[64];
        int index = 0;
        //param1: timeout(2)
        paramByte[index++] = (byte) ((timeout >> 8) & 0xFF);
        paramByte[index++] = (byte) (timeout & 0xFF);
        //param2: locale(1)
        paramByte[index++] = locale.getId();
        //param3,4,5,6
        index = setMessageParam(message1, 0, paramByte, index, locale);
        index = setMessageParam(message2, 0, paramByte, index, locale);
        index = setMessageParam(message3, 0, paramByte, index, locale);
        index = setMessageParam(message4, 0, paramByte, index, locale);

        //param7
        paramByte[index++] = (byte) (displayType & 0xFF);
        //param8
        paramByte[index++] = (byte) (isMaskingEnabled ? 1 : 0);
        //param9
        paramByte[index++] = (byte) (keypadIndicateLine & 0xFF);
        //param10
        paramByte[index++] = (byte) alignment.value();
        //param11
        paramByte[index++] = (byte) (maxLenKeypadReturn & 0xFF);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 20996), paramByte);
        result = execCommand(command);

        return calculateResultCode(result.getRawResult());
    }


    public int SetDisplayMessageAndSelectItem_POS(String message1, String message2, String message3, KPOSConstants.KPOSLocale locale, short firstItemLineNumber, String[] idMessages, short timeout) {
        int st = checkExecCondition();
        if(st != 0) {
            return st;
        }

        KDCCommandResult result;
        if(locale == null) locale = KPOSConstants.KPOSLocale.ENGLISH;

        // Needs at least one item and a first line of 1 to 4. Only the first 8 items are sent.
        if(idMessages == null || idMessages.length == 0)
            return  514;
        if(firstItemLineNumber < 1 || firstItemLineNumber > 4)
            return  514;

        List<String> idMessageList;
        if(idMessages.length > 8)
            idMessageList = Arrays.asList(idMessages).subList(0, 8);
        else
            idMessageList = Arrays.asList(idMessages);

        // Example with 3 items: 2 + 1 + 42 + 1 + 1 + 39 = 86 bytes.
        int paramLen = 2 + 1 + 14 * 3 + 1 + 1 + idMessageList.size() * 13;
        byte[] paramByte = new byte[paramLen];
        int index = 0;
        //param1: timeout(2)
        paramByte[index++] = (byte) ((timeout >> 8) & 0xFF);
        paramByte[index++] = (byte) (timeout & 0xFF);
        //param2: locale(1)
        paramByte[index++] = locale.getId();
        //param 3: text messages for 3 lines
        index = setMessageParam(message1, 0, paramByte, index, locale);
        index = setMessageParam(message2, 0, paramByte, index, locale);
        index = setMessageParam(message3, 0, paramByte, index, locale);
        //param 4: first item line number
        paramByte[index++] = (byte) firstItemLineNumber;
        //param 5: number of items
        paramByte[index++] = (byte) idMessageList.size();
        //param 6: item messages, 13 bytes each
        for(String id: idMessageList) {
            // Each item takes a fixed 13-byte slot, cut or left zero-padded; an encoding failure
            // leaves the slot zero.
            int dataLength = 0;
            byte[] bytes = null;
            try {
                bytes = id.getBytes(locale.getEncoding());
                dataLength = bytes.length;
                System.arraycopy(bytes, 0, paramByte, index, Math.min(dataLength, 13));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            index += 13;
        }

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 20997), paramByte);
        result = execCommand(command);

        return calculateResultCode(result.getRawResult());
    }


    /**
     * KPOS SDK
     * ClearDisplayAndCancelKeypad_POS
     *
     * @return result ( Refer to SDK Status )
     */
    public int ClearDisplayAndCancelKeypad_POS() {
        int st = checkExecCondition();
        if(st != 0) {
            return st;
        }

        // No parameters.
        KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20998)));
        return calculateResultCode(result.getRawResult());
    }


    /**
     * KPOS SDK
     * StartDownload_POS()
     *
     * @return result ( Refer to SDK Status )
     */
    public int StartDownload_POS() {
        int st = checkExecCondition();
        if(st != 0) {
            return st;
        }

        // No parameters; it is sent through the normal POS path with wake-up.
        KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17409)));
        return calculateResultCode(result.getRawResult());
    }


    /**
     * KPOS SDK
     * SendDownloadData_POS(byte[] sampledata)
     *
     * @param sequenceNo sequence No. of data.
     * @param sampledata data bytes.
     * @return result ( Refer to SDK Status )
     */
    public int SendDownloadData_POS(short sequenceNo, byte[] sampledata) {
        // Two sequence bytes (high first), then the data, sent through execDownloadCommand without
        // a wake-up. sampledata must not be null.
        int st = checkExecCondition();
        if(st != 0) {
            return st;
        }

        KDCCommandResult result;

        byte[] paramByte = new byte[sampledata.length + 2];
        //int:sample number
        paramByte[0] = (byte) ((sequenceNo >> 8) & 0xFF);
        paramByte[1] = (byte) (sequenceNo & 0xFF);

        //sample data
        System.arraycopy(sampledata, 0, paramByte, 2, sampledata.length);

        result = execDownloadCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17410), paramByte));

        return calculateResultCode(result.getRawResult());
    }


    //***************************************************************
    //*
    //* checkExecCondition()
    //*
    //***************************************************************
    private int checkExecCondition() {
        // The busy check comes first, so a busy reader that is also deactivated reports 3. KDC
        // commands do not go through this check.
        if (_deviceState != States.IDLE_STATE) {
            return 3;
        }
        else if (!_isActivated) {
            return 5;
        }

        return 0;
    }


    //***************************************************************
    //* GetSDKRevisionHistory()
    //* Returns the revision history of this SDK.
    //* @return SDK revision history
    //***************************************************************
	public String GetSDKRevisionHistory() {
		// A fixed text; nothing is read from the reader.
		String revisionHistory =  "[[ SDK Revision History ]]\r\n" +
			     "\nV3.03.00\r\n" +
			     "- API name unification and Additional APIs implementation.\r\n" +
			     "- Bluetooth Auto Reconnection(Application).\r\n" +
                 "- Added KDC400P and KDC250P models\r\n" +
			     "\nV3.02.00\r\n" +
			     "- Added ezVSP feature\r\n" +
			     "- Added Payment Application Generator features\r\n" +
			     "- Added KDC350D2 model\r\n" +
			     "\nV3.01.02\r\n" +
             	 "- Fix a bug on event handling not to change STATE when Event occurs\r\n" +
				 "\nV3.01.01\r\n" +
				 "- Added KDC20D model\r\n" +
                 "\nV3.01.00\r\n" +
                 "- Unified with KDC500 Payment APIs\r\n" +
		    	 "\nV3.00.07\r\n" +
    			 "- Fixed a bug on the connection waiting while loop\r\n" +
    			 "\nV3.00.06\r\n" +
    			 "- Added KDC350L2WiFi model\r\n" +
    			 "- Fixed no data returning to application when connect from KDC\r\n" +
    			 "\nV3.00.05\r\n" +
            	 "- Changed IsAutoTriggerEnabled() to return 0:Disabled, 1:Enabled and others:Command Failed\r\n" +
    			 "\nV3.00.04T7\r\n" +
                 "- Generate BarcodeDataReceived event when failed to read barcode with SoftwareTrigger() API\r\n" +
                 "- Added an API GetDataBytesLength() to get the length of data length\r\n" +
                 "\nV3.00.04T6\r\n" +
                 "- Generate BarcodeDataReceived event when failed to read barcode with SoftwareTrigger() API\r\n" +
                 "- Added an API GetDataBytesLength() to get the length of data length\r\n" +
                 "\nV3.00.04T5\r\n" +
                 "- Added APIs to write NDEF/Binary data to NFC tag(Mifare UL and ULC only)\r\n" +
            	 "\nV3.00.04T4\r\n" +
            	 "- Support synchronization of stored data\r\n" +
			     "\nV3.00.04T3\r\n" +
			     "- Support KDC500 mPOS features\r\n" +
			     "\nV3.00.04T2\r\n" +
			     "- Fixed crash when serial number is wrong or null\r\n" +
				 "\nV3.00.04T1\r\n" +
				 "- Fixed SetDataPrefix(), SetDataSuffix() API issue\r\n" +
				 "\nV3.00.03\r\n" +
				 "- Added barcode type GS1 Omni, GS1 Limited and GS1 Expanded into 1D model\r\n" +
				 "\nV3.00.02\r\n" +
				 "- Fixed a bug to handle text message: SetDisplayMessage()\r\n" +
				 "- Expose KDCDevinceInfo class for APIs SetSymbology() and SetbarcodeOption()\r\n" +
				 "- Added GetSDKRevisionHistory() API\r\n" +
				 "- Changed data received notification generation to use separate thread\r\n" +
				 "- Fixed exception when serial number is not correct\r\n" +
				 "- Fixed exception when Disconnect() is called when not connected\r\n" +
				 "\nV3.00.01\r\n" +
				 "- Added NFC Data handling with extended format\r\n" +
				 "\nV3.00.00\r\n" +
				 "- Initial version\r\n";
		return revisionHistory;
    }


    //***************************************************************
    //* class GetStoredDataSingleThread extends Thread
    //*
    //***************************************************************
    class GetStoredDataSingleThread extends Thread
    {
    	/**
    	 * Requests each stored record by index without waiting for a reply, then polls every 10 ms
    	 * until a delivery thread calls eventFired. The limit is 1000 polls for POS readers and
    	 * 300 otherwise, about 10 s or 3 s of silence. The count itself costs one command up
    	 * front.
    	 */
    	@Override
        public void run()
        {
    		int numOfTries;
    		int numberofstoredbarcode = GetNumberOfStoredBarcode();

    		if(IsPOSSupported())
    			numOfTries = 1000;
    		else
    			numOfTries = 300;

    		for(int ii=0; ii<numberofstoredbarcode; ii++) {
                Log.d("KDCReader", "index: " + Integer.toHexString(ii));
    			// The counter and flag are reset for every record, before its request is sent, so
    			// each record gets its full wait.
    			_numberOfTries = 0;
     			_eventFired = false;
    			execCommandNoWait(new KDCCommand("p", ii), false);

    			// eventFired runs only from a delivery thread, so a listener matching the record
    			// must be set for this wait to end before the limit.
    			while(_eventFired == false) {
     				try {
    					// Both receive handlers zero the counter whenever bytes arrive, so a
    					// record that is still streaming keeps the wait going.
    					_numberOfTries++;
    					// Passing the limit marks the device state and _lastCommandState as
    					// COMMAND_FAILED and ends the fetch.
    					if(_numberOfTries > numOfTries) {
    						changeDeviceState(States.COMMAND_FAILED);
                            _lastCommandState = States.COMMAND_FAILED;
    						return;
    					}
    					Thread.sleep(10);
    				} catch (Exception e) {
    					e.printStackTrace();
    					return;
    				}
    			}
    		}
        }
    }
}
