/*
 * Drives beacon scanning for the page. The named call wires the shared Minew manager to a
 * listener, checks Bluetooth, then starts or stops scanning according to the "state" parameter.
 * Each ranging event keeps the beacons whose name contains "MiniBeacon" and hands them to a static
 * method. That method builds a JSON report and sends it through the callback saved in a static
 * field. Because the field is static, the most recent matching call on any instance receives every
 * later report.
 */
package com.alvaza.core.hybrid.bridges.beacon;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.Toast;

import com.alvaza.core.common.KempLog;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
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

public class ScanBeaconBridge extends Bridge {

    private static String TAG = "ScanBeaconBridge";
    private MinewBeaconManager mMinewBeaconManager = null;
    /**
     * Static so the static report method can reach it. Overwritten by each matching call and never
     * cleared.
     */
    private static BridgeCallback mCallback;
    /**
     * Incremented on every report build, whether or not a callback exists, and sent as TEST_CNT.
     */
    public static int test_count = 0;

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
        KempLog.e("HCI_BEACON", "functionName : " + functionName + ", this.getFunctionName() : " + this.getFunctionName());

        if(getFunctionName().equals(functionName)) {

            mCallback = callback;
            // Must run before checkBluetooth, which reads mMinewBeaconManager and would otherwise
            // find it null on the first call.
            initMinewBeaconManager();
            checkBluetooth();

            // Without "state", or with a value other than scanStart or scanStop, scanning is left
            // as it was.
            if(param.has("state")){
                String state = param.getString("state");

                if(state.equals("scanStart")){
                    mMinewBeaconManager.startScan();
                } else if(state.equals("scanStop")){
                    mMinewBeaconManager.stopScan();
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Builds one report per ranging event. An empty list gives resultCode -1 with a message.
     * Otherwise it gives resultCode 0 and a scanList with one object per beacon, every value as a
     * string; for example, two matching beacons give a two-element scanList.
     */
    public static void callBridgeCallback(ArrayList<MinewBeacon> tScanList){
        test_count ++;
        JSONObject response = new JSONObject();

        try {
            //resultCode, msg
            response.put("TEST_CNT", test_count);

            if(tScanList.size() <= 0){
                response.put("resultCode", -1);
                response.put("msg", "Not Found Beacon in Area.");
            } else {
                response.put("resultCode", 0);

                //scanList
                JSONArray tBeaconList = new JSONArray();
                for (MinewBeacon tMinewBeacon : tScanList) {
                    JSONObject tBeacon = new JSONObject();

                    //name, macAddr, uuid, major, minor, rssi, betteryLevel, temperature, humidity, txPower, inRage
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
                response.put("scanList",tBeaconList);

            }
        } catch (JSONException e) {
            // A JSON failure is only printed, and the partly filled response is still sent below.
            e.printStackTrace();
        }

        // Reports built before any matching call has stored a callback are dropped after the
        // counter has already advanced.
        if(mCallback != null){
            mCallback.success(response);

            KempLog.e("HCI_BEACON", "ScanBeaconBridge.callback Call -> " + response.toString());
        }
    }

    private void initMinewBeaconManager() {
        mMinewBeaconManager = MinewBeaconManager.getInstance(getActivity().getApplicationContext());
        mMinewBeaconManager.setDeviceManagerDelegateListener(new MinewBeaconManagerListener() {

            @Override
            public void onAppearBeacons(List<MinewBeacon> minewBeacons) {
            }

            @Override
            public void onDisappearBeacons(List<MinewBeacon> minewBeacons) {

            }

            @Override
            public void onRangeBeacons(final List<MinewBeacon> minewBeacons) {

                // An empty filtered list still triggers a report, which then carries resultCode
                // -1.
                ArrayList<MinewBeacon> tMiniBeacons = new ArrayList<>();
                for (MinewBeacon minewBeacon: minewBeacons) {
                    if(minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue().contains("MiniBeacon")){
                        tMiniBeacons.add(minewBeacon);
                    }
                }

                KempLog.e("HCI", "tMiniBeacons : " + tMiniBeacons.size());

                callBridgeCallback(tMiniBeacons);
            }

            @Override
            public void onUpdateState(BluetoothState state) {
                // Only these two states show a toast. Others show nothing.
                switch (state) {
                    case BluetoothStatePowerOn:
                        Toast.makeText(getActivity().getApplicationContext(), "BluetoothStatePowerOn", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothStatePowerOff:
                        Toast.makeText(getActivity().getApplicationContext(), "BluetoothStatePowerOff", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    private void checkBluetooth() {
        BluetoothState bluetoothState = mMinewBeaconManager.checkBluetoothState();
        KempLog.e("HCI", "bluetoothState : " + bluetoothState);

        // Not supported shows a toast, powered off opens the system enable request, and powered on
        // does nothing. The caller goes on to the scan command in every case.
        switch (bluetoothState) {
            case BluetoothStateNotSupported:
                Toast.makeText(getActivity(), "Not Support BLE", Toast.LENGTH_SHORT).show();
                break;
            case BluetoothStatePowerOff:
                showBLEDialog();
                break;
            case BluetoothStatePowerOn:

                break;
        }
    }

    private void showBLEDialog() {
        // Opens the system Bluetooth enable screen without waiting for the user's answer.
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        getActivity().startActivity(enableIntent);
    }
}
