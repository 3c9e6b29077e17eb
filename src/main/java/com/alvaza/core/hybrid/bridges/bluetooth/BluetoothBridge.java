/*
 * Receives bridge calls from JavaScript, picks the device class from the "model" parameter, and
 * sends every result back through one stored BridgeCallback. jsToNative stores the callback and
 * the model in static fields, then dispatches the command to a private method that forwards to
 * KDC350 or Beacon. Those classes answer later, often from listener threads, by calling the static
 * callback_ methods. These wrap the outcome as JSON with a command name and a resultCode. Because
 * the fields are static and overwritten on each call, every asynchronous result goes to the
 * callback of the most recent request.
 */
package com.alvaza.core.hybrid.bridges.bluetooth;

import com.alvaza.core.common.KempLog;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.core.hybrid.BridgeResult;
import com.alvaza.core.hybrid.bridges.bluetooth.BEACON.Beacon;
import com.alvaza.core.hybrid.bridges.bluetooth.KDC350.KDC350;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothBridge extends Bridge {

	private static BridgeCallback gCallback;
	private static String gModel;

	public static final int BeepTypeSuccess = 0; // 성공음
	public static final int BeepTypeFailure = 1; // 실패음

	public static final int VolumeTypeNone = 0; // 정지
	public static final int VolumeTypeLow = 1; // Low
	public static final int VolumeTypeHigh = 2; // High

	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) {

		KempLog.e("HCI", "this.getFunctionName() : " + this.getFunctionName() + ", functionName : " + functionName);

		// Calls whose name differs from this bridge's return false, and no result is sent.
		if (this.getFunctionName().equals(functionName)) {

			// Stored before parsing, so the JSON error results below can be sent through it.
			gCallback = callback;

			try {
				// model and command are required; if either is missing, the call sends a
				// JSON_EXCEPTION result and returns false.
				gModel = param.getString("model");
			} catch (JSONException e) {
				gCallback.sendResult(new BridgeResult(BridgeResult.Status.JSON_EXCEPTION, "JSON_EXCEPTION"));
				return false;
			}

			String command = "";
			try {
				command = param.getString("command");
			} catch (JSONException e) {
				gCallback.sendResult(new BridgeResult(BridgeResult.Status.JSON_EXCEPTION, "JSON_EXCEPTION"));
				return false;
			}

			// An unrecognised command matches no branch; it still returns true and sends no
			// result.
			if (command.contentEquals("isconnect")) {
				isconnect();
			} else if (command.contentEquals("connect")) {
				connect();
			} else if (command.contentEquals("disconnect")) {
				disconnect();
			} else if (command.contentEquals("scan")) {
				scan();
			} else if (command.contentEquals("beep")) {
				// type and volume are optional. A missing or unknown type becomes failure, and a
				// missing or unknown volume becomes high; for example, type "success" alone beeps
				// success at high volume.
				String type = "";
				try {
					type = param.getString("type");
				} catch (JSONException e) {
				}
				String volume = "";
				try {
					volume = param.getString("volume");
				} catch (JSONException e) {
				}

				int nType = 1;
				if (type.contentEquals("success")) {
					nType = BeepTypeSuccess;
				} else if (type.contentEquals("failure")) {
					nType = BeepTypeFailure;
				} else {
					nType = BeepTypeFailure;
				}

				int nVolume = 2;
				if (volume.contentEquals("none")) {
					nVolume = VolumeTypeNone;
				} else if (volume.contentEquals("low")) {
					nVolume = VolumeTypeLow;
				} else if (volume.contentEquals("high")) {
					nVolume = VolumeTypeHigh;
				} else {
					nVolume = VolumeTypeHigh;
				}
				beep(nType,nVolume);
			}

			return true;
		}

		return false;
	}

	/**
	 * Only the KDC350 model has a connection state; for any other model nothing is called and no
	 * result is sent.
	 */
	private void isconnect() {

		if (gModel.contentEquals("KDC350")) {
			KDC350.isconnect(getActivity());
		}
	}

	private void connect() {

		if (gModel.contentEquals("KDC350")) {
			KDC350.connect(getActivity());
		}
	}

	/**
	 * For MiniBeacon, disconnect means stopping the beacon scan, and Beacon.scanStop sends no
	 * result of its own.
	 */
	private void disconnect() {

		if (gModel.contentEquals("KDC350")) {
			KDC350.disconnect(getActivity());
		} else if (gModel.contentEquals("MiniBeacon")) {
			Beacon.scanStop(getActivity());
		}
	}

	/**
	 * For KDC350 this triggers one read; for MiniBeacon it starts beacon ranging, and each ranging
	 * round sends its own result.
	 */
	private void scan() {
		if (gModel.contentEquals("KDC350")) {
			KDC350.scan(getActivity());
		} else if (gModel.contentEquals("MiniBeacon")) {
			Beacon.scanStart(getActivity());
		}
	}

	private void beep(int beepType, int volume) {
		if (gModel.contentEquals("KDC350")) {
			KDC350.beep(getActivity(),beepType,volume);
		}
	}

	/**
	 * Bridge Callback 호출
	 * 
	 * @param isConnect
	 */
	public static void callback_isconnect(boolean isConnect) {
		// true maps to resultCode 0 and false to 1, the same convention used by callback_connect
		// and callback_disconnect.
		int resultCode = 0;
		if (isConnect == true) {
			resultCode = 0;
		} else {
			resultCode = 1;
		}

		JSONObject object = new JSONObject();
		try {
			object.put("command", "isconnect");
			object.put("resultCode", resultCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The result goes through the callback stored by the last jsToNative call, whichever
		// request that was.
		gCallback.success(object);
	}

	public static void callback_connect(boolean isConnect) {
		int resultCode = 0;
		if (isConnect == true) {
			resultCode = 0;
		} else {
			resultCode = 1;
		}
		JSONObject object = new JSONObject();
		try {
			object.put("command", "connect");
			object.put("resultCode", resultCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		gCallback.success(object);
	}

	public static void callback_disconnect(boolean isDisconnect) {
		int resultCode = 0;
		if (isDisconnect == true)
			resultCode = 0;
		else
			resultCode = 1;
		JSONObject object = new JSONObject();
		try {
			object.put("command", "disconnect");
			object.put("resultCode", resultCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		gCallback.success(object);
	}

	/**
	 * Used for scan results from both device classes. null means no data and gives resultCode 1
	 * with an empty result; any other value is nested under result with resultCode 0.
	 */
	public static void callback_data(JSONObject data) {
		JSONObject object = new JSONObject();
		if (data == null) {
			try {
				object.put("command", "scan");
				object.put("resultCode", 1);
				object.put("result", "");
			} catch (JSONException e) {
				e.printStackTrace();
			} // end try catch
		} else {
			try {
				object.put("command", "scan");
				object.put("resultCode", 0);
				object.put("result", data);
			} catch (JSONException e) {
				e.printStackTrace();
			} // end try catch
		} // end if else
		sendData(object);
	}

	/**
	 * Every scan payload goes out as success, so failure shows only in the resultCode inside it.
	 */
	public static void sendData(JSONObject data) {
		KempLog.e("HCI_BEACON", "data : " + data.toString());
		gCallback.success(data);
	}

}
