/*
 * Runs a Bluetooth beacon scan for the JavaScript bridge and reports the beacons it sees. A lazily
 * created singleton holds the application context and the beacon manager, which scanStart and
 * scanStop create on first use. Both methods then check the Bluetooth state before they start or
 * stop the scan. Ranging results arrive on the manager's listener, which keeps only names
 * containing "MiniBeacon". callBridgeCallback turns them into JSON and hands them to
 * BluetoothBridge.callback_data, so each ranging round produces one bridge callback.
 */
package com.alvaza.core.hybrid.bridges.bluetooth.BEACON;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.alvaza.core.hybrid.bridges.bluetooth.BluetoothBridge;
import com.melrelix.beacon.BeaconValueIndex;
import com.melrelix.beacon.BluetoothState;
import com.melrelix.beacon.MinewBeacon;
import com.melrelix.beacon.MinewBeaconManager;
import com.melrelix.beacon.MinewBeaconManagerListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Beacon {

    /**
     * Created once by initMinewBeaconManager and reused by every later scan call; it stays null
     * until the first scanStart or scanStop.
     */
    private MinewBeaconManager mMinewBeaconManager = null;

    private static Beacon instance;
    /**
     * Application context taken from the first caller and used for the toasts and the
     * enable-Bluetooth request; while it is null, scanStart and scanStop run their initialisation.
     */
    public Context mContext;

    public static Beacon get() {

        // The new instance starts with no context, which is what makes the first scan call
        // initialise the manager.
        if (instance == null) {
            instance = new Beacon();
            instance.mContext = null;
        }
        return instance;
    }

    public static void scanStart(Context activity) {
        // Only the first call stores a context and builds the manager; later calls go straight to
        // the Bluetooth check with the context stored then.
        if (get().mContext == null) {
            get().mContext = activity.getApplicationContext();

            if (get().mMinewBeaconManager == null) {
                initMinewBeaconManager(activity);
            }
        }
        // The Bluetooth check runs before every start; when power is off it launches the system
        // enable request, and the call still continues to startScan.
        checkBluetooth();
        get().mMinewBeaconManager.startScan();
    }

    public static void scanStop(Context activity) {
        // Mirrors scanStart, so stopping also initialises the context and manager when it is the
        // first call.
        if (get().mContext == null) {
            get().mContext = activity.getApplicationContext();

            if (get().mMinewBeaconManager == null) {
                initMinewBeaconManager(activity);
            }
        }
        checkBluetooth();
        get().mMinewBeaconManager.stopScan();
    }

    /**
     * Registers one listener on the shared manager; only ranging and power-state events do work,
     * and appear and disappear events are ignored.
     */
    private static void initMinewBeaconManager(Context activity) {
        get().mMinewBeaconManager = MinewBeaconManager.getInstance(activity.getApplicationContext());
        get().mMinewBeaconManager.setDeviceManagerDelegateListener(new MinewBeaconManagerListener() {
            @Override
            public void onAppearBeacons(List<MinewBeacon> minewBeacons) {
            }

            @Override
            public void onDisappearBeacons(List<MinewBeacon> minewBeacons) {
            }

            @Override
            public void onRangeBeacons(List<MinewBeacon> minewBeacons) {
                // keep only beacons whose name contains "MiniBeacon"
                ArrayList<MinewBeacon> tMiniBeacons = new ArrayList<>();
                for (MinewBeacon minewBeacon : minewBeacons) {
                    // Beacons whose name lacks the text are dropped, so a round with only other
                    // beacons yields an empty list.
                    if (minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue().contains("MiniBeacon")) {
                        tMiniBeacons.add(minewBeacon);
                    }
                }
                Log.e("HCI", "tMiniBeacons : " + tMiniBeacons.size());

                // Runs on every ranging round, even when the filtered list is empty, so the page
                // keeps receiving results while the scan runs.
                callBridgeCallback(tMiniBeacons);

            }

            @Override
            public void onUpdateState(BluetoothState state) {
                //when the bluetooth status changes, it will callback the method
                switch (state) {
                    // Only power on and power off are shown as toasts; any other state matches no
                    // case and is ignored.
                    case BluetoothStatePowerOn:
                        Toast.makeText(get().mContext.getApplicationContext(), "BluetoothStatePowerOn", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothStatePowerOff:
                        Toast.makeText(get().mContext.getApplicationContext(), "BluetoothStatePowerOff", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Builds the payload that callback_data nests under "result". An empty list gives resultCode
     * -1 with a message; otherwise it gives resultCode 0 and a scanList array with one object per
     * beacon.
     */
    public static void callBridgeCallback(ArrayList<MinewBeacon> tScanList) {

        JSONObject object = new JSONObject();
        try {
            if (tScanList.size() <= 0) {
                object.put("resultCode", -1);
                object.put("msg", "Not Found Beacon in Area.");
            } else {
                object.put("resultCode", 0);

                JSONArray tBeaconList = new JSONArray();
                for (MinewBeacon tMinewBeacon : tScanList) {
                    JSONObject tBeacon = new JSONObject();

                    // Every field, including numeric ones such as rssi and major, is written as
                    // the string from getStringValue, so the page receives text values.
                    tBeacon.put("name", tMinewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue());
                    tBeacon.put("macAddr", tMinewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_MAC).getStringValue());
                    tBeacon.put("uuid", tMinewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_UUID).getStringValue());
                    tBeacon.put("major", tMinewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Major).getStringValue());
                    tBeacon.put("minor", tMinewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Minor).getStringValue());
                    tBeacon.put("rssi", tMinewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getStringValue());
                    tBeacon.put("betteryLevel", tMinewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_BatteryLevel).getStringValue());
                    tBeacon.put("temperature", tMinewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Temperature).getStringValue());
                    tBeacon.put("humidity", tMinewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Humidity).getStringValue());
                    tBeacon.put("txPower", tMinewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_TxPower).getStringValue());
                    tBeacon.put("inRage", tMinewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_InRage).getStringValue());

                    tBeaconList.put(tBeacon);
                }
                object.put("scanList", tBeaconList);
            }
        } catch (JSONException e) {
            // On a JSON error, the partly filled object is still sent below.
            e.printStackTrace();
        }

        // Even the empty case reaches the page with an outer resultCode of 0 from callback_data;
        // the -1 appears only inside result.
        BluetoothBridge.callback_data(object);
    }

    private static void checkBluetooth() {
        // Power off opens the enable request, not supported only shows a toast, and power on does
        // nothing; any other state matches no case.
        BluetoothState bluetoothState = get().mMinewBeaconManager.checkBluetoothState();
        switch (bluetoothState) {
            case BluetoothStatePowerOff:
                showBLEDialog();
                break;
            case BluetoothStatePowerOn:
                break;
            case BluetoothStateNotSupported:
                Toast.makeText(get().mContext, "Not Support BLE", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    private static void showBLEDialog() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The request is started from the application context, which is not an activity, so
        // startActivity needs the new-task flag to accept it.
        enableIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        get().mContext.getApplicationContext().startActivity(enableIntent);
    }
}
