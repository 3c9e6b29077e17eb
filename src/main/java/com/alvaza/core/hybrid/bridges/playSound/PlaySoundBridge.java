/*
 * Plays a short system sound effect when the device's ringer is in normal mode. A matching call
 * reads the ringer mode from AudioManager, and the silent and vibrate modes only log, so nothing
 * sounds while the phone is muted. The callback is never invoked. Any exception is printed and
 * swallowed, so the method returns true for every matching name.
 */
package com.alvaza.core.hybrid.bridges.playSound;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaySoundBridge extends Bridge {
    private String TAG = PlaySoundBridge.class.getSimpleName();

    /**
     * 사운드 발생시키는 브릿지
     * @param functionName jsToNative 함수명
     * @param paramJsonObject jsToNative 파라미터(없어도 됨)
     * @param callback 콜백함수(없어도 됨)
     * @return 성공여부
     * @throws JSONException
     */
    @Override
    public boolean jsToNative(String functionName, JSONObject paramJsonObject, BridgeCallback callback) throws JSONException {
        if (getFunctionName().equals(functionName)) {
            try {
                AudioManager audioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        Log.d(TAG, "AudioManager.RINGER_MODE_SILENT");
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        // FX_FOCUS_NAVIGATION_RIGHT is a built-in effect, and 0.5f is its volume
                        // on a scale from 0 to 1.
                        audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT, 0.5f);
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        Log.d(TAG, "AudioManager.RRINGER_MODE_VIBRATE");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }
}
