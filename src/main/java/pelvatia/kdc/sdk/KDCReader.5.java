package pelvatia.kdc.sdk;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import java.lang.ref.WeakReference;
import java.util.List;

public class KDCReader implements KDCConnectionObserver.ConnectionStateListener,
        KDCConnectionObserver.HandleDataListener {
    
    private static final int RX_BUFFER_SIZE = 4 * 1024 * 1024;
    /**
     * Static, so every KDCReader instance reads and writes this one 4 MiB buffer. Packet offsets
     * in createWedgeData index into it directly.
     */
    private static final byte[] _rxBuffer = new byte[RX_BUFFER_SIZE];
    private WeakReference<Context> _wrContext;
    private boolean _isServiceEnabled;
    private boolean _isStartOnly;
    private boolean _isActivated;
    private Handler _mainHandler;
    private KDCBarcodeDataReceivedListener _barcodeDataReceivedListener;
    private KDCMSRDataReceivedListener _msrDataReceivedListener;
    private KDCNFCDataReceivedListener _nfcDataReceivedListener;
    private KDCGPSDataReceivedListener  _gpsDataReceivedListener;
    private KDCDataReceivedListener _dataReceivedListener;
    private KPOSDataReceivedListener _posDataReceivedListener;
    private KDCConnectionListener _kdcConnectionListener;

    private int _rxBufferPtr;
    private boolean _eventFired;
    private IncomingData _incomingData;
    private BluetoothDevice _btDevice;
    private KDCConnection _connection;
    private ServiceConnection _serviceConn;
    private KVSPServiceStateListener _serviceListener;
    private boolean waitForConnectionResponse;
    private boolean _secureSocket;
    private KDCDeviceInfo _kdcDeviceInfo;
    private KDCSyncOptions _kdcSyncOptions;

    /**
     * Returns null without MSR support. Otherwise it makes three separate device round trips.
     */
    public KDCPartialDataOptions GetMSRPartialDataOption() {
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
        // -1 means MSR is unsupported, not a device value.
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

            // The enum ordinal is what the device receives, so reordering PartialDataAction
            // changes the command sent.
            KDCCommandResult result = execCommand(new KDCCommand("GnMPTS", msrPartialDataAction.ordinal()));return result.getStatus();
    }

    public int GetPartialDataMSRLength(){
        if (!IsMSRSupported()) return -1;

            KDCCommandResult result = execCommand(new KDCCommand("GnMPLG"));
            return KDCConverter.ToInt32(result.getRawResult());
    }

    public boolean SetPartialDataMSRLength(int msrPartialDataLength){
        if (!IsMSRSupported()) return false;

            // The length is sent as a hex string, unlike the start position, which is passed as an
            // int.
            KDCCommandResult result = execCommand(new KDCCommand("GnMPLS", KDCConverter.ToHexString(msrPartialDataLength)));
            return result.getStatus();
    }

    public KDCConstants.MSRCardType GetMSRCardType(){
            KDCCommandResult result = execCommand(new KDCCommand("GnMYG"));
            return KDCConstants.MSRCardType.GetMSRCardType(KDCConverter.ToInt32(result.getRawResult()));
    }

    public boolean SetMSRCardType(KDCConstants.MSRCardType msrCardType){
        if (!IsMSRSupported()) return false;

            // The ordinal is sent as a decimal string.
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
            KDCCommandResult result = execCommand(new KDCCommand("GMBC", onTime, offTime, repeat));
            return result.getStatus();
    }

    public boolean SetCustomVibration(int onTime, int offTime, int repeat){
            KDCCommandResult result = execCommand(new KDCCommand("GMVC", onTime, offTime, repeat));
            return result.getStatus();
    }

    public boolean SetLEDState(KDCConstants.LEDState ledState){
            // The ordinal is sent as-is, so LEDState constant order must match the device.
            KDCCommandResult result = execCommand(new KDCCommand("GML", ledState.ordinal()));
            return result.getStatus();
    }

    /**
     * Sends the same command as SetPartialDisplayAction, but a null argument throws here instead
     * of returning false.
     */
    public boolean SetPartialDisplayActionFlag(KDCConstants.PartialDataAction actionFlag){
            KDCCommandResult result = execCommand(new KDCCommand("Gpt", actionFlag.ordinal()));
            return result.getStatus();
    }

    public boolean SetPartialDisplayAction(KDCConstants.PartialDataAction action){
        if (action == null) return false;

            KDCCommandResult result = execCommand(new KDCCommand("Gpt", action.ordinal()));
            return result.getStatus();
    }

    /**
     * Null when the command fails, the reply is empty, or the first byte is neither '0' nor '1'.
     */
    public KDCConstants.PartialDataAction GetPartialDisplayAction(){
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
        // The flag digit is appended straight onto the command name.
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
        // Null until device info has been read.
        if (_kdcDeviceInfo == null) return null;
        return _kdcDeviceInfo.GetDataFormat();
    }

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

    public boolean SetVSPServiceContext(Context context) {
        // Held weakly so the reader does not keep the Context alive. A null context returns false
        // and leaves the current connection in place.
        _wrContext = new WeakReference<>(context);
        if (_wrContext.get() != null) {
            if (_connection != null) {
                // The old connection is released before it is replaced. Activation resets, so
                // ActivateVSPCommunication must be called again.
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
        setup(null,null,listener,true);
    }

    public void StartVSPService(String startAction, String bindAction, KVSPServiceStateListener listener) {
        setup(startAction,bindAction,listener,true);
    }


    public void BindVSPService(KVSPServiceStateListener listener) {
        setup(null,null,listener,false);
    }

    public void BindVSPService(String bindAction, KVSPServiceStateListener listener) {
        setup(null,bindAction,listener,false);
    }

    private void setup(String startAction, String bindAction, KVSPServiceStateListener listener, boolean isStartServiceAlso){
        LogUtils.LOGD("KDCReader", "setup "+_isServiceEnabled);
        // Without a context from SetVSPServiceContext nothing is started or bound; CONNECTED is
        // reported at once.
        if (!_isServiceEnabled) {
            notifyServiceState(KVSPServiceInfo.KVSPState.CONNECTED);
            return;
        }
        _serviceListener = listener;
        // _serviceConn must be assigned before bindService below, which passes it to the platform.
        _serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("KDCReader", "onServiceDisconnected");
                if (_connection != null) {
                    _connection.setService(null, null);
                }
                notifyServiceState(KVSPServiceInfo.KVSPState.DISCONNECTED);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils.LOGD("KDCReader", "onServiceConnected");
                // A null binder sends no notification.
                if (service != null) {
                    _connection.setService(null, service);
                    // Once the binder arrives, an unconnected link is opened: to the remembered
                    // device if any, else start-only or the default connection.
                    if (!_connection.isConnected()) {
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
                    notifyServiceState(KVSPServiceInfo.KVSPState.CONNECTED);
                }
            }
        };
        // Start runs before bind so the service can outlive the binding.
        if (isStartServiceAlso) {
            startService(startAction);
        }
        bindService(bindAction);
    }

    /**
     * Order matters. Stopping the thread and clearing handler callbacks keeps pending onActivated
     * calls from firing. Unbinding uses _serviceConn, so it must run before _serviceConn is
     * nulled.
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
            // Exactly one resolving service is required. None gives SERVICE_NOT_EXIST; several
            // give SECURITY_PROBLEM, since the target would be ambiguous.
            List<ResolveInfo> services = ctx.getPackageManager().queryIntentServices(intent, 0);
            if (services != null) {
                if (services.isEmpty()) {
                    stateCode = KVSPServiceInfo.KVSPState.SERVICE_NOT_EXIST;
                } else if (services.size() > 1) {
                    stateCode = KVSPServiceInfo.KVSPState.SECURITY_PROBLEM;
                } else {
                    // Setting the component makes the intent explicit, which Android requires for
                    // starting or binding services from API 21.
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
        // DISCONNECTED serves as "no error", so a successful start reports nothing here.
        if (stateCode != KVSPServiceInfo.KVSPState.DISCONNECTED) notifyServiceState(stateCode);
    }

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
                        // BIND_AUTO_CREATE creates the service if it is not running, so binding
                        // works even without StartVSPService.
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
        // A successful bind reports nothing here; CONNECTED comes later from onServiceConnected.
        if (stateCode != KVSPServiceInfo.KVSPState.DISCONNECTED) notifyServiceState(stateCode);
    }

    private void notifyServiceState(KVSPServiceInfo.KVSPState stateCode) {
        if(_serviceListener != null) {
            KVSPServiceInfo kvspServiceInfo = new KVSPServiceInfo();
            kvspServiceInfo.setStateCode(stateCode);
            _serviceListener.onServiceStateChanged(kvspServiceInfo);
        }
    }

    private void unBindService() {
        if (!_isServiceEnabled) return;
        if (_wrContext == null) return;
        if (_wrContext.get() == null) return;

        if (_serviceConn != null) {
            try {
                // Unbinding a connection that was never bound throws IllegalArgumentException; it
                // is swallowed so Dispose can continue.
                _wrContext.get().unbindService(_serviceConn);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private Thread _activateThread;
    /**
     * onActivated is always posted to _mainHandler; with no handler, the listener is never called.
     */
    public void ActivateVSPCommunication(KVSPActivateStateListener listener) {
        LogUtils.LOGD("KDCReader", "Activate " + _isServiceEnabled);
        boolean willCallbackFire = true;
        _isActivated = true;

        if (_connection != null) {
            _connection.enableHandleDataListener(true);
            if (_isServiceEnabled) {
                // Without usable device info on a live connection, the info is fetched on a worker
                // thread. onActivated fires only after that fetch, not at the end of this method.
                if((_kdcDeviceInfo == null
                        || _kdcDeviceInfo.getModelConfig() == KDCConstants.ModelConfig.UNKNOWN)
                        && _connection.isConnected()) {
                    // An earlier fetch is interrupted, but it checks the flag only once, before
                    // starting work.
                    if(_activateThread != null && _activateThread.isAlive()) _activateThread.interrupt();
                    LogUtils.LOGD("KDCReader", "It will retry getting KDCDeviceInfo asynchronously.");
                    willCallbackFire = false;
                    _activateThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(!Thread.currentThread().isInterrupted()) {
                                _btDevice = _connection.getDevice();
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
        if(_mainHandler != null && listener != null && willCallbackFire) {
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onActivated();
                }
            });
        }
    }

    public void DeactivateVSPCommunication() {
        LogUtils.LOGD("KDCReader", "DeActivate");
        // _isActivated is cleared only in service mode, but data delivery is disabled either way.
        if (_isServiceEnabled) {
            _isActivated = false;
        }
        if (_connection != null) {
            _connection.enableHandleDataListener(false);
        }
    }

    private void eventFired() {
        _eventFired = true;
        // Resets the write position so the next packet fills _rxBuffer from offset 0.
        _rxBufferPtr = 0;
    }

    private KDCData createWedgeData() {
        KDCData kdcData = identifyWedgeDataType();
        try {
            byte[] c;
            // 2D models and NFC packets carry a two-byte length at offsets 4 and 5. Others carry
            // one byte at offset 4, whose value counts one byte fewer, hence the +1 below.
            if (_kdcDeviceInfo.IsModel2D() || _incomingData.IsNFCPacket) {
                c = new byte[]{_rxBuffer[4], _rxBuffer[5]};
                kdcData._dataAndHeaderLength = KDCConverter.ToInt(c);
            } else {
                c = new byte[]{_rxBuffer[4]};
                kdcData._dataAndHeaderLength = KDCConverter.ToInt(c) + 1;
            }

            final int packetDataBarcodeLengthBytesSize = c.length;
            // Payload length is the total minus the length bytes, one extra byte and the 4 leading
            // bytes. With two length bytes reading 20: 20-2-1-4 = 13 data bytes, starting at 7,
            // timestamp at 20. With one length byte reading 15: total 16, data 16-1-1-4 = 10,
            // starting at 6, timestamp at 16.
            kdcData._dataLength = kdcData._dataAndHeaderLength - packetDataBarcodeLengthBytesSize - 1 - 4;

            // data starts after the 4 leading bytes, the length bytes and one more byte
            int stPosBarcodeData = packetDataBarcodeLengthBytesSize + 4 + 1;
            // A length below 7 (two-byte form) makes this negative and throws
            // NegativeArraySizeException. An oversized length runs past the buffer. Both end in
            // the catch below.
            byte[] rawData = new byte[kdcData._dataLength];
            System.arraycopy(_rxBuffer, stPosBarcodeData, rawData, 0, rawData.length);
            kdcData._rawData = rawData;
            // Decoded with the platform default charset; _rawData keeps the exact bytes.
            kdcData._data = new String(rawData);
            int stPosTimeStamp = stPosBarcodeData + kdcData._dataLength;
            byte[] dBytes = new byte[4];
            System.arraycopy(_rxBuffer, stPosTimeStamp, dBytes, 0, 4);
            kdcData._timestamp = KDCConverter.FourBytesToDateTime(dBytes);

            // makeRecord reads _gpsData, _nfcData and the MSR data, which the parse steps can
            // fill, so it must stay last.
            parseMSRData(kdcData);
            parseNFCData(kdcData);
            parseGPSData(kdcData);
            makeRecord(kdcData);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including null _kdcDeviceInfo or _kdcSyncOptions, still returns the
            // partly filled object, but typed UNKNOWN.
            kdcData._dataType = KDCConstants.DataType.UNKNOWN;
        }
        return kdcData;
    }

    /**
     * Field order is serial number, type, payload, location, timestamp, then the record delimiter.
     * Only the payload is unconditional. Every optional field after the payload is preceded by the
     * field delimiter.
     */
    private void makeRecord(KDCData kdcData) {
        StringBuilder sb = new StringBuilder();
        String fieldDelimiter = GetDataDelimiter(_kdcSyncOptions._dataDelimiter);

        if (_kdcSyncOptions._attachSerialNumber) {
            sb.append(_kdcDeviceInfo.GetSerialNumber());
            sb.append(fieldDelimiter);
        }

        if (_kdcSyncOptions._attachType) {
            // Any non-barcode type, MSR included, writes the NFC tag here.
            if (kdcData._dataType == KDCConstants.DataType.BARCODE) sb.append(kdcData._barcodeSymbology);
            else sb.append(kdcData._nfcTag);
            sb.append(fieldDelimiter);
        }

        // NFC packets are decided by the packet flag, not _dataType. They write the reversed UID,
        // then the NFC data only when present.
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

        // Location is skipped when the option is on but no GPS data was parsed.
        if (_kdcSyncOptions._attachLocation && kdcData._gpsData != null) {
            sb.append(fieldDelimiter);
            sb.append(kdcData._gpsData);
        }

        if (_kdcSyncOptions._attachTimestamp) {
            sb.append(fieldDelimiter);
            sb.append(kdcData._timestamp);
        }

        sb.append(GetRecordDelimiter(_kdcSyncOptions._recordDelimiter));
        kdcData._record = sb.toString();
    }
}
