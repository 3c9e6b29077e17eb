/*
 * Holds a result code and many device values taken from raw byte buffers, and hands them to
 * callers as a Parcelable. Package-private setters fill the fields, often by copying a fixed span
 * of a buffer or converting it through KDCConverter. Public getters expose the values, and some of
 * them turn a stored short into a boolean or bytes into a String. writeToParcel packs the fields
 * into one Bundle keyed by field name, and readFromParcel looks them up by the same names. A key
 * renamed in one method must therefore be renamed in the other.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class KPOSResult implements Parcelable {

  private int _retCode; // Ret Code
  private short _cardTarget; // Card Target
  private String _serialNumber; // Serial Number
  private String _loaderVersion; // Loader Version
  private String _firmwareVersion; // Firmware Version
  private String _applicationVersion; // Application Version
  private String _bluetoothVersion; // Bluetooth Version
  private String _stringVersion;
  private short _barcodeType; // Barcode Type
  private short _batteryStatus; // Battery Status
  private short _keyToneVolume; // KeyTone Beep Volume
  private short _beepVolume; // Beep Volume
  private short _beepSoundFlag; // Beep Sound Flag
  private short _beepPowerOn; // Beep Power On Event
  private short _beepBarcodeScan; // Beep Barcode Scan Event
  private short _beepConnection; // Beep Connection Event
  private short _track1NullAllow; // Track1 Null Allow
  private short _track2NullAllow; // Track2 Null Allow
  private short _track3NullAllow; // Track3 Null Allow
  private int _numOfEMVBatchData; // Number of EMV Batch Data
  private short _emvFallbackCondition; // EMV Fallback Condition
  private KPOSEMVTagList _emvTagList; // EMV Tag List
  private String _btName; // Bluetooth Friendly Name
  private short _msrCapability;
  private boolean _msrEnabled;
  private boolean _nfcEnabled;
  private boolean _keypadMenuEntryEnabled;
  private short _messageFormat; // Message Format

  private Calendar _date; // Device date and time
  private byte[] _rklSerialNumber; // RKL Serial Number
  private byte[] _rklSerialNumber_Signature = null; // RKL Serial Number Signature, null is default
  private byte[] _kdcPublicKey = null; // KDC Public Key, null is default
  private byte[] _kdcPublicKey_Signature = null; // KDC Public Key Signature, null is default
  private byte[] _randomNumber = null; // Random Number
  private byte[] _ktcHWModelNumber = null; // KDC Hardware Model Number
  private byte[] _kiccSessionKey = null; // KICC Session Key
  private KPOSKeyCheckValue[] _kcvs = null; // Key Check Values

  private byte _locales; // Supported Locales

  /**
   * Only the result code and tag list are set explicitly. Every other field keeps its Java default
   * (0, false or null) until a setter runs.
   */
  public KPOSResult() {
    _retCode = 0;
    _emvTagList = null;
  }

  protected KPOSResult(Parcel in) {
    readFromParcel(in);
  }

  void setResultCode(int retCode) {
    _retCode = retCode;
  }

  /**
   * Reads the two bytes starting at pos and converts them with KDCConverter.ToInt. buffer must
   * hold at least pos + 2 bytes, or System.arraycopy throws IndexOutOfBoundsException before
   * _retCode changes.
   */
  void setResultCode(byte[] buffer, int pos) {
    byte[] temp = new byte[2];
    System.arraycopy(buffer, pos, temp, 0, 2);
    _retCode = KDCConverter.ToInt(temp);
  }

  /**
   * Decodes with the platform default charset, as do the other String setters. A null array makes
   * the String constructor throw NullPointerException.
   */
  void setSerialNumber(byte[] data) {
    _serialNumber = new String(data);
  }

  void setLoaderVersion(byte[] data) {
    _loaderVersion = new String(data);
  }

  void setFirmwareVersion(byte[] data) {
    _firmwareVersion = new String(data);
  }

  void setApplicationVersion(byte[] data) {
    _applicationVersion = new String(data);
  }

  void setBluetoothVersion(byte[] data) {
    _bluetoothVersion = new String(data);
  }

  void setBarcodeType(short data) {
    _barcodeType = data;
  }

  void setBatteryStatus(short data) {
    _batteryStatus = data;
  }

  void setCardTarget(short target) {
    _cardTarget = target;
  }

  public int GetResultCode() {
    return _retCode;
  }

  public String GetSerialNumber() {
    return _serialNumber;
  }

  public String GetLoaderVersion() {
    return _loaderVersion;
  }

  public String GetFirmwareVersion() {
    return _firmwareVersion;
  }

  public String GetApplicationVersion() {
    return _applicationVersion;
  }

  public String GetBluetoothVersion() {
    return _bluetoothVersion;
  }

  public short GetBarcodeType() {
    return _barcodeType;
  }

  public short GetBatteryStatus() {
    return _batteryStatus;
  }

  void setKeytoneVolume(short keytoneVolume) {
    _keyToneVolume = keytoneVolume;
  }

  void setBeepVolume(short beepVolume) {
    _beepVolume = beepVolume;
  }

  void setBeepSoundFlag(short beepFlag) {
    _beepSoundFlag = beepFlag;
  }

  void setBeepOnPowerOnEvent(short beepPowerOn) {
    _beepPowerOn = beepPowerOn;
  }

  void setBeepOnBarcodeScanEvent(short beepBarcodeScan) {
    _beepBarcodeScan = beepBarcodeScan;
  }

  void setBeepOnConnectionEvent(short beepConnection) {
    _beepConnection = beepConnection;
  }

  public short GetKeyToneVolume() {
    return _keyToneVolume;
  }

  public short GetBeepVolume() {
    return _beepVolume;
  }

  /**
   * Only the stored value 1 counts as true, so 0, 2 or any other short reads as false. The three
   * IsBeepOn getters below follow the same rule.
   */
  public boolean GetBeepSoundFlag() {
    return (_beepSoundFlag == 1 ? true : false);
  }

  public boolean IsBeepOnPowerOnEvent() {
    return (_beepPowerOn == 1 ? true : false);
  }

  public boolean IsBeepOnBarcodeScanEvent() {
    return (_beepBarcodeScan == 1 ? true : false);
  }

  public boolean IsBeepOnConnectionEvent() {
    return (_beepConnection == 1 ? true : false);
  }

  /**
   * Uses the same two-byte read as setResultCode(byte[], int): bytes pos and pos + 1 are passed to
   * KDCConverter.ToInt.
   */
  void setNumOfEMVBatchData(byte[] buffer, int pos) {
    byte[] temp = new byte[2];
    System.arraycopy(buffer, pos, temp, 0, 2);
    _numOfEMVBatchData = KDCConverter.ToInt(temp);
  }

  void setBTName(byte[] data) {
    _btName = new String(data);
  }

  /**
   * Bit 0 enables MSR and bit 1 enables NFC, and other bits are ignored. For example, 3 sets both,
   * 2 sets only NFC, and 0 clears both.
   */
  void setCardEnableStatus(short data) {
    // Both flags are cleared first, so a bit that is now zero turns its flag off instead of
    // keeping an earlier true.
    _msrEnabled = false;
    _nfcEnabled = false;

    if ((data & 1) == 1) {
      _msrEnabled = true;
    }

    if ((data & 2) == 2) {
      _nfcEnabled = true;
    }
  }

  /**
   * Only the value 1 enables the flag; any other value disables it.
   */
  void setKeypadMenuEntryEnabled(short data) {
    _keypadMenuEntryEnabled = (data == 1 ? true: false);
  }

  public int GetNumOfEMVBatchData() {
    return _numOfEMVBatchData;
  }

  public String GetBluetoothName() {
    return _btName;
  }

  public boolean isMSREnabled() {
    return _msrEnabled;
  }

  public boolean isNFCEnabled() {
    return _nfcEnabled;
  }

  public boolean isKeypadMenuEntryEnabled() {
    return _keypadMenuEntryEnabled;
  }

  /**
   * year is an offset from 2000 and month is 1-based. For example, year 5 and month 1 become 2005
   * and Calendar month index 0 (January).
   */
  void setDateTime(int year, int month, int day, int hour, int minute, int second) {
    // getInstance starts from the current time, and set does not touch milliseconds. The
    // millisecond field therefore keeps the value from the moment of this call.
    _date = Calendar.getInstance();
    _date.set(year + 2000, month - 1, day, hour, minute, second);
  }

  public Calendar GetDateTime() {
    return _date;
  }

  /**
   * Copies the first length bytes into a new array, so the stored value does not depend on the
   * caller's buffer. length must not exceed serialNumber.length.
   */
  void setRKLSerialNumber(byte[] serialNumber, int length) {
    _rklSerialNumber = new byte[length];
    System.arraycopy(serialNumber, 0, _rklSerialNumber, 0, length);
  }

  /**
   * Decodes with the platform default charset, and returns null when no serial number has been
   * set.
   */
  public String GetRKLSerialNumber() {
    if (_rklSerialNumber != null) {
      return new String(_rklSerialNumber);
    }

    return null;
  }

  void setRKLSerialNumberSignature(byte[] signature) {
    // Stores whatever KDCConverter.ASCIIHexArray2HexArray returns for the input, not the input
    // bytes themselves. The two KDC public key setters below do the same.
    _rklSerialNumber_Signature = KDCConverter.ASCIIHexArray2HexArray(signature);
  }

  public byte[] GetRKLSerialNumberSignatureBytes() {
    return _rklSerialNumber_Signature;
  }

  void setKDCPublicKey(byte[] publicKey, int length) {
    _kdcPublicKey = KDCConverter.ASCIIHexArray2HexArray(publicKey);
  }

  public byte[] GetKDCPublicKeyBytes() {
    return _kdcPublicKey;
  }

  void setKDCPublicKeySignature(byte[] signature) {
    _kdcPublicKey_Signature = KDCConverter.ASCIIHexArray2HexArray(signature);
  }

  public byte[] GetKDCPublicKeySignatureBytes() {
    return _kdcPublicKey_Signature;
  }

  /**
   * Copies length bytes from the start of randomNumber into a new array of exactly that size.
   */
  void setRandomNumber(byte[] randomNumber, int length) {
    _randomNumber = new byte[length];
    System.arraycopy(randomNumber, 0, _randomNumber, 0, length);
  }

  public byte[] GetRandomNumberBytes() {
    return _randomNumber;
  }

  /**
   * Takes a fixed 16 bytes starting at pos, so buffer must hold at least pos + 16 bytes.
   */
  void setKTCHWModelNumber(byte[] buffer, int pos) {
    _ktcHWModelNumber = new byte[16];
    System.arraycopy(buffer, pos, _ktcHWModelNumber, 0, 16);
  }

  public String GetKTCHWModelNumber() {
    if (_ktcHWModelNumber != null) {
      return new String(_ktcHWModelNumber);
    }

    return null;
  }

  /**
   * Copies the first length bytes into a new array, so later reuse of key by the caller does not
   * change the stored value.
   */
  void setKICCSessionKeyBytes(byte[] key, int length) {
    _kiccSessionKey = new byte[length];
    System.arraycopy(key, 0, _kiccSessionKey, 0, length);
  }

  public byte[] GetKICCSessionKeyBytes() {
    return _kiccSessionKey;
  }

  /**
   * Stores the array reference itself, and the getter returns that same array.
   */
  void setKeyCheckValueList(KPOSKeyCheckValue[] kcvs) {
    _kcvs = kcvs;
  }

  public KPOSKeyCheckValue[] GetKeyCheckValueList() {
    return _kcvs;
  }

  void setSupportedLocales(byte locales) {
    _locales = locales;
  }

  public byte GetSupportedLocales() {
    return _locales;
  }

  private void readFromParcel(Parcel in) {
    // The class loader lets the Bundle recreate nested Parcelables such as KPOSEMVTagList and
    // KPOSKeyCheckValue. Without it, unparcelling those entries can fail.
    Bundle bundle = in.readBundle(this.getClass().getClassLoader());

    // Lookups are by key name, so their order need not match writeToParcel. A missing key yields
    // 0, false or null.
    _retCode = bundle.getInt("_retCode");
    _cardTarget = bundle.getShort("_cardTarget");
    _serialNumber = bundle.getString("_serialNumber");
    _loaderVersion = bundle.getString("_loaderVersion");
    _firmwareVersion = bundle.getString("_firmwareVersion");
    _applicationVersion = bundle.getString("_applicationVersion");
    _stringVersion = bundle.getString("_stringVersion");
    _bluetoothVersion = bundle.getString("_bluetoothVersion");
    _barcodeType = bundle.getShort("_barcodeType");
    _msrCapability = bundle.getShort("_msrCapability");
    _batteryStatus = bundle.getShort("_batteryStatus");
    _keyToneVolume = bundle.getShort("_keyToneVolume");
    _beepVolume = bundle.getShort("_beepVolume");
    _beepSoundFlag = bundle.getShort("_beepSoundFlag");
    _beepPowerOn = bundle.getShort("_beepPowerOn");
    _beepBarcodeScan = bundle.getShort("_beepBarcodeScan");
    _beepConnection = bundle.getShort("_beepConnection");
    _track1NullAllow = bundle.getShort("_track1NullAllow");
    _track2NullAllow = bundle.getShort("_track2NullAllow");
    _track3NullAllow = bundle.getShort("_track3NullAllow");
    _numOfEMVBatchData = bundle.getInt("_numOfEMVBatchData");
    _btName = bundle.getString("_btName");
    _msrEnabled = bundle.getBoolean("_msrEnabled");
    _nfcEnabled = bundle.getBoolean("_nfcEnabled");
    _messageFormat = bundle.getShort("_messageFormat");
    _keypadMenuEntryEnabled = bundle.getBoolean("_keypadMenuEntryEnabled");
    _messageFormat = bundle.getShort("_messageFormat");
    _emvTagList = bundle.getParcelable("_emvTagList");
    // The Calendar travels as a Serializable, so it is cast back here. A missing entry gives null.
    _date = (Calendar) bundle.getSerializable("_date");
    _rklSerialNumber = bundle.getByteArray("_rklSerialNumber");
    _rklSerialNumber_Signature = bundle.getByteArray("_rklSerialNumber_Signature");
    _kdcPublicKey = bundle.getByteArray("_kdcPublicKey");
    _kdcPublicKey_Signature = bundle.getByteArray("_kdcPublicKey_Signature");
    _randomNumber = bundle.getByteArray("_randomNumber");
    _ktcHWModelNumber = bundle.getByteArray("_ktcHWModelNumber");
    _kiccSessionKey = bundle.getByteArray("_kiccSessionKey");
    // the unparcelled array is a Parcelable[], so its elements are copied into a typed array
    Parcelable[] kcvs = bundle.getParcelableArray("_kcvs");
    if (kcvs != null) {
      _kcvs = new KPOSKeyCheckValue[kcvs.length];
      // Copying into a KPOSKeyCheckValue[] throws ArrayStoreException if any element is of another
      // type.
      System.arraycopy(kcvs, 0, _kcvs, 0, kcvs.length);
    } else {
      _kcvs = null;
    }
    _locales = bundle.getByte("_locales");
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Each key string here must match the one readFromParcel looks up. Otherwise that field comes
    // back as its default after a round trip.
    Bundle bundle = new Bundle();

    bundle.putInt("_retCode", _retCode);
    bundle.putShort("_cardTarget", _cardTarget);
    bundle.putString("_serialNumber", _serialNumber);
    bundle.putString("_loaderVersion", _loaderVersion);
    bundle.putString("_firmwareVersion", _firmwareVersion);
    bundle.putString("_applicationVersion", _applicationVersion);
    bundle.putString("_stringVersion", _stringVersion);
    bundle.putString("_bluetoothVersion", _bluetoothVersion);
    bundle.putShort("_barcodeType", _barcodeType);
    bundle.putShort("_msrCapability", _msrCapability);
    bundle.putShort("_batteryStatus", _batteryStatus);
    bundle.putShort("_keyToneVolume", _keyToneVolume);
    bundle.putShort("_beepVolume", _beepVolume);
    bundle.putShort("_beepSoundFlag", _beepSoundFlag);
    bundle.putShort("_beepPowerOn", _beepPowerOn);
    bundle.putShort("_beepBarcodeScan", _beepBarcodeScan);
    bundle.putShort("_beepConnection", _beepConnection);
    bundle.putShort("_track1NullAllow", _track1NullAllow);
    bundle.putShort("_track2NullAllow", _track2NullAllow);
    bundle.putShort("_track3NullAllow", _track3NullAllow);
    bundle.putInt("_numOfEMVBatchData", _numOfEMVBatchData);
    bundle.putString("_btName", _btName);
    bundle.putBoolean("_msrEnabled", _msrEnabled);
    bundle.putBoolean("_nfcEnabled", _nfcEnabled);
    bundle.putShort("_messageFormat", _messageFormat);
    bundle.putBoolean("_keypadMenuEntryEnabled", _keypadMenuEntryEnabled);
    bundle.putShort("_emvFallbackCondition", _emvFallbackCondition);
    // The nested Parcelable and the KPOSKeyCheckValue array are written with their class names, so
    // each can be rebuilt through its own CREATOR field.
    bundle.putParcelable("_emvTagList", _emvTagList);
    // Calendar is Serializable, so it is stored through Java serialization instead of field by
    // field.
    bundle.putSerializable("_date", _date);
    bundle.putByteArray("_rklSerialNumber", _rklSerialNumber);
    bundle.putByteArray("_rklSerialNumber_Signature", _rklSerialNumber_Signature);
    bundle.putByteArray("_kdcPublicKey", _kdcPublicKey);
    bundle.putByteArray("_kdcPublicKey_Signature", _kdcPublicKey_Signature);
    bundle.putByteArray("_randomNumber", _randomNumber);
    bundle.putByteArray("_ktcHWModelNumber", _ktcHWModelNumber);
    bundle.putByteArray("_kiccSessionKey", _kiccSessionKey);
    bundle.putParcelableArray("_kcvs", _kcvs);
    bundle.putByte("_locales", _locales);

    dest.writeBundle(bundle);
  }

  /**
   * Android looks up this static CREATOR field to rebuild a KPOSResult from a Parcel and to
   * allocate arrays of them.
   */
  public static final Creator<KPOSResult> CREATOR = new Creator<KPOSResult>() {
    @Override
    public KPOSResult createFromParcel(Parcel in) {
      return new KPOSResult(in);
    }

    @Override
    public KPOSResult[] newArray(int size) {
      return new KPOSResult[size];
    }
  };
}
