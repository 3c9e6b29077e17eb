/*
 * Stand-in for a BLE beacon SDK (com.melrelix.beacon), a device library that is not served: a
 * plain stand-in over the platform Bluetooth LE scanner, with only what Beacon and ScanBeaconBridge
 * call.
 */
package com.melrelix.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Scans with the platform Bluetooth LE scanner. Each scan result updates the beacons in range,
 * keyed by address; the listener hears of a new beacon and then of every beacon in range, on the
 * main thread.
 */
public class MinewBeaconManager {
    private static final int APPLE_COMPANY_ID = 0x004C;
    private static MinewBeaconManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, MinewBeacon> mInRange = new LinkedHashMap<>();
    private MinewBeaconManagerListener mListener;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            byte[] appleData = result.getScanRecord() != null
                    ? result.getScanRecord().getManufacturerSpecificData(APPLE_COMPANY_ID) : null;
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            final MinewBeacon beacon = new MinewBeacon(name != null ? name : result.getDevice().getName(),
                    result.getDevice().getAddress(), result.getRssi(), appleData);
            final boolean appeared = !mInRange.containsKey(result.getDevice().getAddress());
            mInRange.put(result.getDevice().getAddress(), beacon);
            final ArrayList<MinewBeacon> inRange = new ArrayList<>(mInRange.values());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener == null) return;
                    if (appeared) {
                        ArrayList<MinewBeacon> appearing = new ArrayList<>();
                        appearing.add(beacon);
                        mListener.onAppearBeacons(appearing);
                    }
                    mListener.onRangeBeacons(inRange);
                }
            });
        }
    };

    private MinewBeaconManager() {
    }

    public static MinewBeaconManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MinewBeaconManager();
        }
        return sInstance;
    }

    public void setDeviceManagerDelegateListener(MinewBeaconManagerListener listener) {
        mListener = listener;
    }

    public BluetoothState checkBluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return BluetoothState.BluetoothStateNotSupported;
        return adapter.isEnabled() ? BluetoothState.BluetoothStatePowerOn : BluetoothState.BluetoothStatePowerOff;
    }

    public void startScan() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            mInRange.clear();
            scanner.startScan(mScanCallback);
        }
    }

    public void stopScan() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
    }

    private BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    }
}
