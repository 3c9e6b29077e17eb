/*
 * Drives a Bluetooth barcode reader through the reader SDK on behalf of BluetoothBridge. A lazily
 * created singleton holds the reader, the chosen device and a reconnect flag. Each static entry
 * point creates the reader on first use, stores the caller's context, and then queries or commands
 * the reader. Connecting runs on a worker thread and completes through ConnectionChanged, scanning
 * completes through DataReceived, and both report back through BluetoothBridge's static callbacks.
 * The instance is also the listener for the reader's VSP service, whose CONNECTED state activates
 * VSP communication.
 */
package com.alvaza.core.hybrid.bridges.bluetooth.KDC350;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.alvaza.core.hybrid.bridges.bluetooth.BluetoothBridge;

import java.util.ArrayList;

import pelvatia.kdc.sdk.KDCConnectionListener;
import pelvatia.kdc.sdk.KDCConstants;
import pelvatia.kdc.sdk.KDCData;
import pelvatia.kdc.sdk.KDCDataReceivedListener;
import pelvatia.kdc.sdk.KDCReader;
import pelvatia.kdc.sdk.KVSPActivateStateListener;
import pelvatia.kdc.sdk.KVSPServiceInfo;
import pelvatia.kdc.sdk.KVSPServiceStateListener;

import org.json.JSONException;
import org.json.JSONObject;

public class KDC350 implements KDCDataReceivedListener,
        KDCConnectionListener, KVSPServiceStateListener,
        KVSPActivateStateListener {

    private static final String TAG = "KDC350";
    /**
     * Action names passed to StartVSPService in initDevice, one for starting the service and one
     * for binding it.
     */
    private static final String ACTION_START = "intent.action.lionkorea.permission.START";
    private static final String ACTION_BIND = "intent.action.lionkorea.permission.BIND";

    private static KDC350 instance;

    private Context _context;

    private KDCReader _kdcReader;
    private ArrayList<BluetoothDevice> _btDevices = new ArrayList<BluetoothDevice>();
    /**
     * Index into _btDevices of the chosen device; doConnectDevice always sets it to 0.
     */
    private int _whichItemSelected = -1;
    private BluetoothDevice _btDevice = null;

    /**
     * Set while a connect is in progress, so that a disconnect event leads to a reconnect instead
     * of being reported as a disconnect.
     */
    private boolean isConnectStart = false;

    public static KDC350 get() {
        if (instance == null) {
            instance = new KDC350();
            instance._context = null;
            instance._kdcReader = null;
            // The device list starts null, which overrides the field initialiser; doConnectDevice
            // fills it before any use.
            instance._btDevices = null;
            instance._whichItemSelected = -1;
            instance._btDevice = null;
        }
        return instance;
    }

    public static void isconnect(Context context) {
        if (KDC350.get()._kdcReader == null) {
            KDC350.get().initDevice(context);
        }
        KDC350.get()._context = context;
        // Answers synchronously with the reader's current state, right after a first-time
        // initDevice if one was needed.
        BluetoothBridge.callback_isconnect(KDC350.get()._kdcReader.IsConnected());
    }

    public static void connect(Context context) {

        if (KDC350.get()._kdcReader == null) {
            KDC350.get().initDevice(context);
        }
        KDC350.get()._context = context;

        // The connect sequence runs off the caller's thread; its result arrives later through
        // ConnectionChanged or callback_connect(false).
        Thread t = new Thread("Connect") {
            @Override
            public void run() {
                KDC350.get().doConnectDevice();
            }
        };
        t.start();
    }

    public static void disconnect(Context context) {
        if (KDC350.get()._kdcReader == null) {
            KDC350.get().initDevice(context);
        }
        KDC350.get()._context = context;
        // When connected, Disconnect is requested and the success result comes later from
        // ConnectionChanged; when not connected, failure is reported at once.
        if (KDC350.get()._kdcReader != null
                && KDC350.get()._kdcReader.IsConnected()) {
            KDC350.get()._kdcReader.Disconnect();
        } else {
            BluetoothBridge.callback_disconnect(false);
        }
    }

    public static void scan(Context context) {
        if (KDC350.get()._kdcReader == null) {
            KDC350.get().initDevice(context);
        }
        KDC350.get()._context = context;
        // A connected reader is triggered to read, and the barcode arrives in DataReceived;
        // without a connection, callback_data(null) reports resultCode 1.
        if (KDC350.get()._kdcReader.IsConnected()) {
            KDC350.get()._kdcReader.SoftwareTrigger();
        } else {
            BluetoothBridge.callback_data(null);
        }
    }

    public static void beep(Context context, int beepType, int volume) {
        if (KDC350.get()._kdcReader == null) {
            KDC350.get().initDevice(context);
        }
        KDC350.get()._context = context;
        // When the reader is not connected, nothing is changed and no result is sent.
        if (KDC350.get()._kdcReader.IsConnected()) {
            // HIGH is the default, so any volume value outside the three constants keeps high
            // volume.
            KDCConstants.Volume kdc350_volume = KDCConstants.Volume.HIGH;
            switch (volume) {
                case BluetoothBridge.VolumeTypeNone:
                    kdc350_volume = KDCConstants.Volume.NONE;
                    break;
                case BluetoothBridge.VolumeTypeLow:
                    kdc350_volume = KDCConstants.Volume.LOW;
                    break;
                case BluetoothBridge.VolumeTypeHigh:
                    kdc350_volume = KDCConstants.Volume.HIGH;
                    break;
                default:
                    break;
            }

            KDC350.get()._kdcReader.SetBeepVolume(kdc350_volume);
            // Any type other than success plays the failure alert.
            if (beepType == BluetoothBridge.BeepTypeSuccess) {
                KDC350.get()._kdcReader.SetSuccessAlertBeep();
            } else {
                KDC350.get()._kdcReader.SetFailureAlertBeep();
            }
        }
    }

    /*
     * KDCConnectionListener
     */

    @Override
    public void ConnectionChanged(BluetoothDevice bluetoothDevice, int i) {

        Log.d(TAG, "ConnectionChanged i : " + i);

        // 3: connected, 0: disconnected
        switch (i) {
            case 3:
                // Clearing the flag ends the reconnect cycle, so later disconnects are reported as
                // disconnects.
                isConnectStart = false;
                BluetoothBridge.callback_connect(true);
                break;
            case 0:
                // While isConnectStart is set, for example after doConnectDevice drops an existing
                // link, a disconnect calls doConnectDevice again, which now finds the reader
                // disconnected and connects.
                if (isConnectStart) {
                    doConnectDevice();
                } else {
                    BluetoothBridge.callback_disconnect(true);
                }

                break;
        }
    }

    /*
     * KDCDataReceivedListener
     */

    @Override
    public void DataReceived(KDCData kdcData) {
        Log.d(TAG, "DataReceived" + kdcData.GetData());

        String dataBcr = kdcData.GetData();
        if (dataBcr == null)
            dataBcr = "";

        int length = dataBcr.length();
        String barcodeType = "";
        // Data of one to three characters is labelled user and anything else barcode; for example,
        // "AB" gives user, while an empty read or "12345" gives barcode.
        if (length > 0 && length <= 3) {
            barcodeType = "user";
        } else {
            barcodeType = "barcode";
        }

        JSONObject object = new JSONObject();
        try {
            object.put("data", dataBcr);
            object.put("type", barcodeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The object reaches the page nested under result, with resultCode 0.
        BluetoothBridge.callback_data(object);
    }

    @Override
    public void onServiceStateChanged(KVSPServiceInfo serviceInfo) {

        Log.d(TAG, "onServiceStateChanged: " + serviceInfo.GetStateCode());
        switch (serviceInfo.GetStateCode()) {
            // Once the VSP service is connected, communication is activated with this instance as
            // its listener; onActivated only logs.
            case CONNECTED: {

                if (_kdcReader != null) {

                    _kdcReader.ActivateVSPCommunication(this);
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onActivated() {
        Log.d(TAG, "onActivated");
    }

    /**
     * Creates a new reader with this instance as listener, then starts the VSP service; callers
     * invoke it only while _kdcReader is null.
     */
    public void initDevice(Context context) {

        // for VSP use
        _kdcReader = new KDCReader(this, null, null, null, null, null, this,
                false);

        // The service context is set before the service is started with the two action names.
        _kdcReader.SetVSPServiceContext(context);
        _kdcReader.StartVSPService(ACTION_START
                , ACTION_BIND, this);
    }

    public void doConnectDevice() {
        // The available device list is read again on each attempt, so a reconnect uses the current
        // list.
        _btDevices = KDCReader.GetAvailableDeviceList();

        int length = _btDevices.size();

        // With no devices, failure is reported right away and no connect is attempted.
        if (length <= 0) {
            BluetoothBridge.callback_connect(false);

        } else {
            for (int i = 0; i < length; i++) {

                Log.d(TAG, "[" + i + "] "
                        + (KDC350.get()._btDevices.get(i)).getName());
            }

            isConnectStart = true;
            // The first listed device is always chosen.
            _whichItemSelected = 0;
            _btDevice = _btDevices.get(_whichItemSelected);

            if (_kdcReader != null) {
                // An existing connection is dropped first; its disconnect event arrives while
                // isConnectStart is set and calls this method again to connect.
                if (_kdcReader.IsConnected()) {
                    _kdcReader.Disconnect();
                } else {
                    _kdcReader.Connect(KDC350.get()._btDevice);
                    // The device reference is cleared once Connect is called, and the outcome
                    // comes through ConnectionChanged.
                    _btDevice = null;
                }
            } else {

                BluetoothBridge.callback_connect(false);
            }
        }
    }
}
