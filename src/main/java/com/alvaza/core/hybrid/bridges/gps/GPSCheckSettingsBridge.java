/*
 * Reports whether the GPS location provider is enabled, as resultCode 1 when it is off and 0 when
 * it is on, through the success callback. No location permission is checked here; only the
 * provider state is read.
 */
package com.alvaza.core.hybrid.bridges.gps;

import android.content.Context;
import android.location.LocationManager;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

//**************************************************************************************
//* KEMP : 브릿지 클래스 (Bridge ) 구현 									*
//**************************************************************************************

public class GPSCheckSettingsBridge extends Bridge 
{

	private static final String	TAG = "GPSCheckSettingsBridge";

	@Override
	public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException 
	{
		if( getFunctionName().equals(functionName) )
		{
			//GPS 환경 설정 확인하기
			LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );

			// Both states are reported as success, so the script has to test resultCode rather
			// than rely on the error path.
			if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) 
			{
				// GPS 설정이 꺼져있는 경우....
				JSONObject object = new JSONObject();
				object.put("resultCode", 1);  // Gps off
				callback.success(object);
			}
			else
			{
				// GPS 설정이 켜져있는 경우....
				JSONObject object = new JSONObject();
				object.put("resultCode", 0);  // Gps on
				callback.success(object);
			}

			return true;
		}
		return false;
	}
}
