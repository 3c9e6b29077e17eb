/*
 * Starts the platform speech recognizer for Korean free-form speech when the page calls this
 * bridge, then turns the recognizer's candidate phrases into one menu name using a static lookup
 * list. jsToNative fills WORD_MAP and stores the page's callback in a static field. It then
 * launches the recognizer, or, when there is no connection, answers at once with no result.
 * callback checks the candidates against WORD_MAP and reports resultCode 0 with the mapped name,
 * or 1 with an empty string. Because the callback and the map are static, results always go to the
 * callback of the most recent request.
 */
package com.alvaza.ui.bridges.STT;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.widget.Toast;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import java.util.ArrayList;

import org.chromium.base.ContextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class STTStart extends Bridge {
    /**
     * Request code passed to startActivityForResult, so the recognizer's answer can be told apart
     * in the activity's result handler.
     */
    public static final int REQUEST_STT=21001;
    /**
     * Set on every jsToNative call and read by the static callback method; a new request
     * overwrites the previous one.
     */
    private static BridgeCallback callback;
    /**
     * Stays null until setWordMap runs; callback reads it for any non-empty candidate list, and
     * jsToNative fills it before starting a request.
     */
    public static ArrayList<StringKeyStringValue> WORD_MAP;

    static {
        WORD_MAP = null;
    }

    /**
     * A substring rule: k is the phrase to look for, and v is the menu name reported when that
     * phrase is found.
     */
    public static class StringKeyStringValue {
        public String k;
        public String v;

        public StringKeyStringValue(String _key, String _value) {
            this.k = _key;
            this.v = _value;
        }

        // Returns the mapped value when the spoken text (spaces removed) contains the key
        public String getValue(String string) {
            // Spaces are dropped, so a phrase the recognizer split, such as "출결 현황", still
            // contains the key "출결현황".
            string = string.trim().replace(" ", "");
            if (string.contains(this.k)) {
                return this.v;
            } else {
                return null;
            }
        }
    }

    // Maps commonly misrecognized phrases to the intended menu name
    public static void setWordMap() {
        // The null check means the list is built once per process, and later calls leave it as it
        // is. Entries are checked in list order and the first key found decides, so order matters
        // wherever keys overlap and map to different names.
        if (STTStart.WORD_MAP == null) {
            STTStart.WORD_MAP = new ArrayList();
            STTStart.WORD_MAP.add(new StringKeyStringValue("일정관리", "일정관리"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("인정관리", "일정관리"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("일절관리", "일정관리"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("일정괄리", "일정관리"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("인정괄리", "일정관리"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("일절괄리", "일정관리"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("출결현황", "출결현황"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("준돈현황", "출결현황"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("줄결현황", "출결현황"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("준걸현황", "출결현황"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("출결혀낭", "출결현황"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("준돈혀낭", "출결현황"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("줄결혀낭", "출결현황"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("준걸혀낭", "출결현황"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("출결", "출결현황"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("주결한", "출결현황"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("출결전화", "출결현황"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("출결1", "출결현황"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("학습동영상", "학습동영상"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("학준동영상", "학습동영상"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("약속동영상", "학습동영상"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("역습동영상", "학습동영상"));
            STTStart.WORD_MAP.add(new StringKeyStringValue("연습동영상", "학습동영상"));
        }
    }

    @Override
    public boolean jsToNative(String functionName, String param, BridgeCallback callback) throws JSONException {
        setWordMap();
        STTStart.callback=callback;
        // Without a connection the recognizer is not started; the toast is shown and
        // callback(null) answers with resultCode 1 and an empty result.
        if(isConnected()){
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            getActivity().startActivityForResult(intent, REQUEST_STT);
        } else{
            Toast.makeText(ContextUtils.getApplicationContext(), "Plese Connect to Internet", Toast.LENGTH_LONG).show();
            callback(null);
        }

        // Returns true whatever functionName or param hold; neither is read.
        return true;
    }

    /**
     * True only when an active network exists and reports itself both available and connected; no
     * active network gives false.
     */
    public boolean isConnected(){
        Activity Context = getActivity();
        ConnectivityManager connectivityManager = (ConnectivityManager) Context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo Network = connectivityManager.getActiveNetworkInfo();
        if (Network != null) {
            if (Network.isAvailable() && Network.isConnected()) { // 연결 되었을 시
                return true;
            } else { // 연결이 안되었을 시
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Takes the first candidate, in list order, that contains any WORD_MAP key, and reports that
     * key's mapped name. Example: with candidates ["hello", "출결 현황"], the first contains no key;
     * the second becomes "출결현황" and matches, giving {"resultCode":0,"result":"출결현황"}. A null or
     * empty list gives {"resultCode":1,"result":""}.
     */
    public static void callback(ArrayList<String> array) {
        JSONObject jsonObject = new JSONObject();
        String string = null;
        try {
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    String sTT = array.get(i).toString();
                    Log.d("SSTStart.java", sTT);
                    for (int j = 0; j < STTStart.WORD_MAP.size(); j++) {
                        string = STTStart.WORD_MAP.get(j).getValue(sTT);
                        if (string != null) {
                            // This leaves only the key scan; the check below then stops the
                            // candidate scan too, so later candidates cannot override an earlier
                            // match.
                            break;
                        }
                    }
                    if (string != null) {
                        break;
                    }
                }
            }

            int result;
            // An empty mapped value would also count as no match, but setWordMap gives every key a
            // non-empty value.
            if (string != null && string.length() > 0) {
                result = 0;
            } else {
                result = 1;
                string = "";
            }
            jsonObject.put("resultCode", result);
            jsonObject.put("result", string);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always delivered through success, even for resultCode 1; the page tells outcomes apart
        // by resultCode.
        STTStart.callback.success(jsonObject);
    }
}
