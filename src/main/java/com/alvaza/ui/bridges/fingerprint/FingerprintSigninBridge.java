/*
 * Lets the page ask whether fingerprint sign-in can be used, and start a fingerprint scan backed
 * by an AES key in the Android Key Store. jsToNative stores the callback and callbackData in
 * static fields. For "canUse" it answers at once. For "scan" it runs initFingerprint and then
 * onScanFingerprint, which opens the authentication dialog. When the stored key has been
 * invalidated by a new enrollment, the dialog opens in its new-enrollment stage and the key is
 * recreated. The static callbackSuccess, callbackFail and callbackCancel send resultCode 0, 2 and
 * 1 with the stored callbackData through the latest callback.
 */
package com.alvaza.ui.bridges.fingerprint;

import android.app.KeyguardManager;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.ui.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintSigninBridge extends Bridge {

    /**
     * Tag under which the dialog is added to the fragment manager.
     */
    private static final String DIALOG_FRAGMENT_TAG = "FingerprintFragment";

    /**
     * These static crypto objects are shared by all instances and by static createKey. They stay
     * null until initFingerprint runs, so createKey and initCipher depend on it having run first.
     */
    private static KeyStore mKeyStore;
    private static KeyGenerator mKeyGenerator;
    /**
     * Alias of the key in the Android Key Store; the same name is used to create, check and load
     * the key.
     */
    public static String DEFAULT_KEY_NAME = "default_key";
    private static Cipher defaultCipher;
    private SharedPreferences mSharedPreferences;
    /**
     * mCallback and mCallbackData belong to the latest jsToNative call and are read by the static
     * result methods; a later call replaces both.
     */
    private static BridgeCallback mCallback;
    private static String mCallbackData;
    private String TAG = FingerprintSigninBridge.class.getSimpleName();

    @Override
    public boolean jsToNative(String functionName, final JSONObject jsonObject, BridgeCallback callback) throws JSONException {
        // Stored before the function-name check, so even a call for another function replaces the
        // callback that later results use.
        mCallback = callback;

        String type = null;
        String command = null;

        /* function 조건 부분   */
        if( getFunctionName().equals(functionName) ){

            if(jsonObject.has("type"))
                type = jsonObject.getString("type");

            if(jsonObject.has("command"))
                command = jsonObject.getString("command");

            // callbackData is echoed back in scan replies and in the static result methods; when
            // absent it becomes an empty string, so those replies always carry the field.
            if(jsonObject.has("callbackData"))
            {
                mCallbackData = jsonObject.getString("callbackData");
                if(mCallbackData == null || mCallbackData.equals(""))
                    mCallbackData = "";
            } else {
                mCallbackData = "";
            }

            // A type other than "fingerprint", or an unknown command, sends no reply but still
            // returns true.
            if("fingerprint".equals(type)) {
                if ("canUse".equals(command) ) {

                    JSONObject jsonResult = new JSONObject();

                    // Both checks return false below API 23, so those devices always get
                    // resultCode 1 here. A device with a secure lock screen but no enrolled
                    // fingerprint also gets 1.
                    if (isKeyguardSecure() && hasEnrolledFingerprints()) {
                        try {

                            jsonResult.put("resultCode",0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            jsonResult.put("resultCode",1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mCallback.success(jsonResult);

                } else if ("scan".equals(command)) {
                    if(isKeyguardSecure() && hasEnrolledFingerprints() ) {
                        // Must run before onScanFingerprint, because it sets the keystore,
                        // generator, cipher and preferences that the scan uses. A key is
                        // generated under DEFAULT_KEY_NAME only when none is stored there.
                        initFingerprint();

                        onScanFingerprint();
                    } else {

                        // resultCode 2 here means fingerprint sign-in is unavailable; callbackFail
                        // sends the same code.
                        JSONObject jsonResult = new JSONObject();

                        try {
                            jsonResult.put("resultCode",2);
                            jsonResult.put("callbackData",mCallbackData);
                            mCallback.success(jsonResult);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // true tells the caller this bridge handled the function; false means the name did not
            // match.
            return true;
        }
        return false;
    }


    /**
     * Picks the dialog stage by whether the stored key can still initialize the cipher: Key2Need
     * is true for a usable key and false when the key was permanently invalidated.
     */
    private void onScanFingerprint() {

        boolean Key2Need = initCipher(defaultCipher, DEFAULT_KEY_NAME);

        if(Key2Need) {
            FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment(getActivity());

            // The CryptoObject ties the fingerprint authentication to this cipher and its key.
            fragment.setCryptoObject(new FingerprintManager.CryptoObject(defaultCipher));
            // The preference defaults to true when it was never set, so the scan dialog is shown
            // unless false was stored under that key.
            boolean useFingerprintPreference = mSharedPreferences
                    .getBoolean(getActivity().getString(R.string.use_fingerprint_to_authenticate_key),
                            true);
            if (useFingerprintPreference) {
                fragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT);
            } else {
                // The caller receives resultCode 1 here, and no dialog is shown.
                JSONObject jsonResult = new JSONObject();
                try {
                    jsonResult.put("resultCode",1);
                    jsonResult.put("callbackData",mCallbackData);
                    mCallback.success(jsonResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Reached only on the FINGERPRINT path, because the branch above returns before this
            // line.
            fragment.show(getActivity().getFragmentManager(), DIALOG_FRAGMENT_TAG);
        } else {
            FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment(getActivity());
                fragment.setCryptoObject(new FingerprintManager.CryptoObject(defaultCipher));
                // This path sets the new-enrollment stage instead of FINGERPRINT and does not read
                // the preference.
                fragment.setStage(FingerprintAuthenticationDialogFragment.Stage.NEW_FINGERPRINT_ENROLLED);
                fragment.show(getActivity().getFragmentManager(), DIALOG_FRAGMENT_TAG);
                // The notice is shown once; a new key takes the fingerprints enrolled now.
                createKey(DEFAULT_KEY_NAME, true);
        }

    }

    /**
     * Fills the static keystore, generator and cipher fields and the preferences, then makes sure
     * a key exists under DEFAULT_KEY_NAME.
     */
    private void initFingerprint() {

        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            mKeyGenerator = KeyGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // AES/CBC/PKCS7Padding matches the block mode and padding that createKey allows for
            // the key; a key store key can only be used with modes and paddings set when it was
            // created.
            defaultCipher = Cipher.getInstance("AES/" +
                    KeyProperties.BLOCK_MODE_CBC + "/" +
                    KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Default shared preferences of the application, which onScanFingerprint reads for the
        // fingerprint-use setting.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // true invalidates the key when a new fingerprint is enrolled (API 24+). That invalidation
        // is what makes initCipher return false, so a stored key is kept.
        try {
            // The AndroidKeyStore must be loaded before it can be queried; failures here become a
            // RuntimeException thrown out of jsToNative.
            mKeyStore.load(null);
            if (!mKeyStore.containsAlias(DEFAULT_KEY_NAME)) {
                createKey(DEFAULT_KEY_NAME, true);
            }
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    //---------------------------------------------------------------------------//

    private boolean isKeyguardSecure() {
        // Only checked on API 23 and later

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // isKeyguardSecure is true when the lock screen uses a PIN, pattern or password, or
            // when a SIM is locked.
            KeyguardManager keyguardManager =
                    getActivity().getSystemService(KeyguardManager.class);
            if (!keyguardManager.isKeyguardSecure()) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    private boolean hasEnrolledFingerprints() {
        // Only checked on API 23 and later

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
            // A null manager counts the same as having no enrolled fingerprints.
            if (fingerprintManager == null || !fingerprintManager.hasEnrolledFingerprints()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated.
     *
     * @param invalidatedByBiometricEnrollment if {@code false} is passed, the created key will not
     *                                         be invalidated even if a new fingerprint is enrolled.
     *                                         Only applied on API 24 and later.
     */
    public static void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        try {
            // Uses the static mKeyStore and mKeyGenerator, so initFingerprint must have set them
            // first.
            mKeyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // setInvalidatedByBiometricEnrollment exists only from API 24; on API 23 the flag is
            // not applied.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }

            mKeyGenerator.init(builder.build());
            // The key is generated inside the Android Key Store under keyName, so it is later
            // loaded by alias rather than returned here.
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }

    }

    /**
     * Initialize the {@link Cipher} instance with the created key in the {@link #createKey(String,
     * boolean)} method.
     *
     * @param keyName the key name to init the cipher
     * @return {@code true} if initialization is successful, {@code false} if the key has been
     * permanently invalidated.
     */
    private boolean initCipher(Cipher cipher, String keyName) {

        try {
            mKeyStore.load(null);
            // Android Key Store entries are read with a null password.
            SecretKey key = (SecretKey) mKeyStore.getKey(keyName, null);
            // Initializing for encryption is where the key store reports a key invalidated by a
            // new enrollment, by throwing KeyPermanentlyInvalidatedException.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            // false sends onScanFingerprint down the new-enrollment path, which recreates the key.
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            // Any other key store or key failure is rethrown as an unchecked exception.
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }


    /**
     * Reports a passed scan with resultCode 0. It is static, so it can be called without a bridge
     * instance, and it uses the callback stored by the latest jsToNative.
     */
    public static void callbackSuccess (){

        JSONObject jsonResult = new JSONObject();
        try {
            jsonResult.put("resultCode",0);
            jsonResult.put("callbackData",mCallbackData);
            mCallback.success(jsonResult);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a failed scan with resultCode 2, the same code sent when fingerprint sign-in is
     * unavailable.
     */
    public static void callbackFail (){

        JSONObject jsonResult = new JSONObject();
        try {
            jsonResult.put("resultCode",2);
            jsonResult.put("callbackData",mCallbackData);
            mCallback.success(jsonResult);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a cancelled scan with resultCode 1, the same code sent when the fingerprint
     * preference is off.
     */
    public static void callbackCancel (){

        JSONObject jsonResult = new JSONObject();
        try {
            jsonResult.put("resultCode",1);

            jsonResult.put("callbackData",mCallbackData);
            mCallback.success(jsonResult);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
