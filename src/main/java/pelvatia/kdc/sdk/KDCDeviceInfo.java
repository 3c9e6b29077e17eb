package pelvatia.kdc.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import pelvatia.kdc.sdk.KDCConstants.DataFormat;
import pelvatia.kdc.sdk.KDCConstants.ModelConfig;

/**
 * Information about a KDC device: serial number, firmware, Bluetooth details,
 * data format and the model configuration derived from the serial number.
 */
public class KDCDeviceInfo implements Parcelable  {
	private static final String TAG = "KDCDeviceInfo";
	private static final String STR_EMPTY = "";
	/**
	 * Flag bytes written before each string in the parcel so that a null string can be told apart;
	 * the reader reads the string only when the flag is NOT_NULL.
	 */
	private static final byte NULL = (byte) 0;
	private static final byte NOT_NULL = (byte) 1;
	
	private String _firmwareVersion;
	private String _serialNumber;
	private String _btName;
	private String _btAddress;
	private String _btFirmware;
	private String _modelByte;
	private DataFormat _dataFormat;
	private ModelConfig _connectKDC; 

	/**
	 * createFromParcel must read fields in exactly the order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<KDCDeviceInfo> CREATOR
	= new Parcelable.Creator<KDCDeviceInfo>() {

		@Override
	    public KDCDeviceInfo createFromParcel(Parcel source) {
			return new KDCDeviceInfo(source);
	    }

		@Override
	    public KDCDeviceInfo[] newArray(int size) {
	        return new KDCDeviceInfo[size];
	    }
		
	};
	
	/**
	 * Reads in the order writeToParcel writes: six flagged strings (serial, firmware, Bluetooth
	 * name, address, Bluetooth firmware, model byte), then two enum ordinals. A field whose flag
	 * is NULL keeps the empty string from initialize, so a null that was written comes back as "".
	 */
	protected KDCDeviceInfo(Parcel in) {
		_connectKDC = null;  
		initialize();
		if (in.readByte() == NOT_NULL) {
			_serialNumber = in.readString();
		}
		if (in.readByte() == NOT_NULL) {
			_firmwareVersion = in.readString();
		}
		if (in.readByte() == NOT_NULL) {
			_btName = in.readString();
		}
		if (in.readByte() == NOT_NULL) {
			_btAddress = in.readString();
		}
		if (in.readByte() == NOT_NULL) {
			_btFirmware = in.readString();
		}
		if (in.readByte() == NOT_NULL) {
			_modelByte = in.readString();
		}
		int tmpDataFormat = in.readInt();
		// -1 marks null and other values are ordinals. Reordering or inserting DataFormat or
		// ModelConfig constants changes what earlier parcels decode to, and an ordinal past the
		// end throws ArrayIndexOutOfBoundsException.
		_dataFormat = tmpDataFormat == -1 ? null : DataFormat.values()[tmpDataFormat];
		int tmpConnectKDC = in.readInt();
		_connectKDC = tmpConnectKDC == -1 ? null : ModelConfig.values()[tmpConnectKDC];
	}
	
	/**
	 * Only a serial of exactly 10 characters is used. Anything else, including null, leaves every
	 * field at the defaults from initialize, with the model UNKNOWN.
	 */
	KDCDeviceInfo(String sn){
		_connectKDC = null;  
		initialize();
		if ((sn != null) && (sn.length() == 10)) {
			_serialNumber = sn;

			// The third character of the serial number identifies the model
			_modelByte = _serialNumber.substring(2,3);
			ModelConfig[] mcs = ModelConfig.values();
			// The first ModelConfig in declaration order whose model number equals the model
			// character wins.
			for(ModelConfig mc : mcs){
				if(mc.GetModelNumber().equals(_modelByte)) {
					_connectKDC = mc;
					Log.d(TAG, "KDCDeviceInfo:Found model" + _connectKDC.GetModelName());
					return;
				}
			}
			// Reached when no model matches, so _connectKDC is still UNKNOWN from initialize.
			Log.d(TAG, "KDCDeviceInfo:Found model" + _connectKDC.GetModelName());
		}else{
			Log.d(TAG, "KDCDeviceInfo:Invalid Serial Number: " + sn);
		}
	}
	
	/**
	 * Defaults shared by both constructors: empty strings, PACKET_DATA and the UNKNOWN model. It
	 * must run before any field is filled, because it overwrites them all.
	 */
	private void initialize(){
		_serialNumber = STR_EMPTY;
		_firmwareVersion = STR_EMPTY;
		_btName = STR_EMPTY;
		_btAddress = STR_EMPTY;
		_btFirmware = STR_EMPTY;
		_modelByte = STR_EMPTY;
		_dataFormat = DataFormat.PACKET_DATA;
		_connectKDC = ModelConfig.UNKNOWN;
	}
	
	/**
	 * Get model name
	 * @return String
	 */
	public String GetModelName() {
		// This and the model checks below need a non-null _connectKDC. The constructors set at
		// least UNKNOWN, but a parcel that carried -1 restores null.
		return _connectKDC.GetModelName();
	}
	
	/**
	 * Get model configuration
	 * @return ModelConfig
	 */
	ModelConfig getModelConfig() {
		return _connectKDC;
	}
	
	/**
	 * Get firmware version
	 * @return String
	 */
	public String GetFirmwareVersion() {
		return _firmwareVersion;
	}
	
	/**
	 * Get serial number
	 * @return String
	 */
	public String GetSerialNumber() {
		return _serialNumber;
	}
	
	/**
	 * Get Bluetooth name
	 * @return String
	 */
	public String GetBluetoothName() {
		return _btName;
	}

	/**
	 * Get Bluetooth MAC address
	 * @return String
	 */
	public String GetBluetoothAddress() {
		return _btAddress;
	}

	/**
	 * Get Bluetooth firmware version
	 * @return String
	 */
	public String GetBluetoothFirmware() {
		return _btFirmware;
	}
	
	/**
	 * Get data format type
	 * @return DataFormat
	 */
	public DataFormat GetDataFormat(){
		return _dataFormat;
	}
	
	void setFirmwareVersion(String firmwareVersion){
		_firmwareVersion = firmwareVersion;
	}
	
	void setSerialNumber(String serialNumber){
		_serialNumber = serialNumber;
	}
	
	void setBluetoothName(String btName){
		_btName = btName;
	}
	
	void setBluetoothAddress(String btAddress){
		_btAddress = btAddress;
	}
	
	void setBluetoothFirmware(String btFirmware){
		_btFirmware = btFirmware;
	}
	
	void setDataFormat(DataFormat dataFormat){
		_dataFormat = dataFormat;
	}
	
	/**
	 * True if flash model, false otherwise
	 * @return boolean
	 */
	public boolean IsFlash() {
		// Null-safe; true only when the firmware string begins with "3".
		return (_firmwareVersion != null && _firmwareVersion.startsWith("3"));
	}
	
	/**
	 * True if Bluetooth model, false otherwise
	 * @return boolean
	 */
	public boolean IsBluetooth() {
		// Compares against one model only, so UNKNOWN, and a null model, both count as Bluetooth.
		return  (_connectKDC != ModelConfig.KBMXP67);
	}

	/**
	 * True if 2D model, false otherwise
	 * @return boolean
	 */
	public boolean IsModel2D() {
		return _connectKDC.Is2DModel();
	}
	
	/**
	 * True if Bluetooth MSR model, false otherwise
	 * @return boolean
	 */
	public boolean IsMSR() {
		return _connectKDC.IsMSR();
	}

	/**
	 * True if NFC model, false otherwise
	 * @return boolean
	 */
	public boolean IsNFC() {
		return _connectKDC.IsNFC();
	}

	/**
	 * True if GPS model, false otherwise
	 * @return boolean
	 */
	public boolean IsGPS() {
		return _connectKDC.IsGPS();
	}
	
	/**
	 * True if UHF reader model, false otherwise
	 * @return boolean
	 */
	public boolean IsUHF() {
		return _connectKDC.IsUHF();
	}
	
	/**
	 * True if CDMA model, false otherwise
	 * @return boolean
	 */
	public boolean IsCDMA() {
		return _connectKDC.IsCDMA();
	}
	
	/**
	 * True if WiFi model, false otherwise
	 * @return boolean
	 */
	public boolean IsWiFi() {
		return _connectKDC.IsWiFi();
	}
	
	/**
	 * True if Bluetooth Keypad model, false otherwise
	 * @return boolean
	 */
	public boolean IsKeypad() {
		return _connectKDC.IsKeypad();
	}
	
	/**
	 * True if Bluetooth vib model, false otherwise
	 * @return boolean
	 */
	public boolean IsVib() {
		return _connectKDC.IsVib();
	}

	/**
	 * True if Bluetooth disp model, false otherwise
	 * @return boolean
	 */
	public boolean IsDisp() {
		return _connectKDC.IsDisp();
	}

	/**
	 * True if Bluetooth Barcode model, false otherwise
	 * @return boolean
	 */
	boolean IsBarcode() {
		return _connectKDC.IsBarcode();
	}
	
	/**
	 * True if POS model, false otherwise
	 * @return boolean
	 */
	public boolean IsPOS() {
		return _connectKDC.IsPOS();
	}

	/**
	 * True if passport reader model, false otherwise
	 * @return boolean
	 */
	public boolean IsPassportReader() {
		return _connectKDC.IsPassport();
	}

	/**
	 * True if fingerprint reader model, false otherwise
	 * @return boolean
	 */
	public boolean IsFingerPrint() {
		return _connectKDC.IsFingerPrint();
	}

	/**
	 * True if a "2" firmware has revision "S" or later at position 9,
	 * or a "3" firmware has "6" or later at position 3, false otherwise
	 * @return boolean
	 */
	public boolean IsFirmwareVersionS() {		
		// Single-character lexicographic compares on zero-based indexes. Character 1 picks the
		// branch, then character 9 ("2") or character 3 ("3") is compared. Example: character 1
		// "2" and character 9 "T" gives true, while "R" gives false; lowercase letters sort after
		// "S". Needs a non-null firmware of at least 10 characters for the "2" branch and 4 for
		// the "3" branch, otherwise substring throws.
		if (_firmwareVersion.substring(1,2).equals("2") ){
			if (_firmwareVersion.substring(9,10).compareTo("S") >= 0)
				return true;
		} 
		else if (_firmwareVersion.substring(1,2).equals("3") ){
			if (_firmwareVersion.substring(3,4).compareTo("6") >= 0)
				return true;
		}
		return false;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (this._serialNumber != null) {
			dest.writeByte(NOT_NULL);
			dest.writeString(this._serialNumber);
		} else
			dest.writeByte(NULL);

		if (this._firmwareVersion != null) {
			dest.writeByte(NOT_NULL);
			dest.writeString(this._firmwareVersion);
		} else
			dest.writeByte(NULL);
		
		if (this._btName != null) {
			dest.writeByte(NOT_NULL);
			dest.writeString(this._btName);
		} else
			dest.writeByte(NULL);

		if (this._btAddress != null) {
			dest.writeByte(NOT_NULL);
			dest.writeString(this._btAddress);
		} else
			dest.writeByte(NULL);

		if (this._btFirmware != null) {
			dest.writeByte(NOT_NULL);
			dest.writeString(this._btFirmware);
		} else
			dest.writeByte(NULL);
		
		if (this._modelByte != null) {
			dest.writeByte(NOT_NULL);
			dest.writeString(this._modelByte);
		} else
			dest.writeByte(NULL);
		
		// Enums are written as ordinals, -1 for null, matching the reader.
		dest.writeInt(this._dataFormat == null ? -1 : this._dataFormat.ordinal());
		
		dest.writeInt(this._connectKDC == null ? -1 : this._connectKDC.ordinal());
		
	}
	
}
