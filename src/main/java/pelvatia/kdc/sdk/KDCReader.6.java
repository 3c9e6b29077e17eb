package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * KDC SDK
 * 
 */
public class KDCReader implements KDCConnectionObserver.ConnectionStateListener, KDCConnectionObserver.HandleDataListener
{
	
	private BluetoothDevice _btDevice;
	private KDCDataReceivedListener _dataReceivedListener;
    private KPOSDataReceivedListener _posDataReceivedListener;
	private KDCBarcodeDataReceivedListener _barcodeDataReceivedListener;
	private KDCMSRDataReceivedListener _msrDataReceivedListener;
	private KDCGPSDataReceivedListener _gpsDataReceivedListener;
	private KDCNFCDataReceivedListener _nfcDataReceivedListener;
	
	private boolean _doNotReconnect;
	private boolean _retryingConnection;
	
    private final static byte[] _rxBuffer = new byte[1024 * 1024 * 4];
    private IncomingData _incomingData;
	private boolean _disconnect;
	private boolean waitForConnectionResponse;
	
	private float _latitude;
	private float _longitude;
	private KDCDeviceInfo _kdcDeviceInfo;
	private byte[] aesKey;
	private boolean isDecryptEnabled;
	private KDCConnection _connection;
	
	private KPOSDataThread _posThread;
	private DataThread dataThread;
	private BarcodeDataThread barcodeThread;
	private MSRDataThread msrThread;
	private NFCDataThread nfcThread;
	private GPSDataThread gpsThread;
	
	
	private boolean _eventFired;
	private KDCSyncOptions _kdcSyncOptions;
	


    class KPOSDataThread extends Thread {
        private KPOSData posData;

        KPOSDataThread(KPOSData kposdata){
            posData = kposdata;
        }

        public void run(){
            if (_posDataReceivedListener != null) {
                _posDataReceivedListener.POSDataReceived(posData);
            }
            eventFired();
        }
    }
    
    class DataThread extends Thread {
        private KDCData wedgedData;

        DataThread(KDCData kdcData){
            wedgedData = kdcData;
        }

        public void run(){
            if (_dataReceivedListener != null) {
                _dataReceivedListener.DataReceived(wedgedData);
            }
            eventFired();
        }
    }
    class BarcodeDataThread extends Thread {
        private KDCData wedgedData;

        BarcodeDataThread(KDCData kdcData){
            wedgedData = kdcData;
        }

        public void run(){
            bIsSoftwareTrigger = false;
            if (_barcodeDataReceivedListener != null) {
                _barcodeDataReceivedListener.BarcodeDataReceived(wedgedData);
            }
    	    	
            if (wedgedData._gpsData != null) {
            	if(_gpsDataReceivedListener != null)
            		_gpsDataReceivedListener.GPSDataReceived(wedgedData);
            }
            eventFired();
        }
    }

    
    class MSRDataThread extends Thread {
        private KDCData wedgedData;

        MSRDataThread(KDCData kdcData){
            wedgedData = kdcData;
        }

        public void run(){

            if (_msrDataReceivedListener != null) {
                _msrDataReceivedListener.MSRDataReceived(wedgedData);
            }
            eventFired();
        }
    }
    
    class NFCDataThread extends Thread {
        private KDCData wedgedData;

        NFCDataThread(KDCData kdcData){
            wedgedData = kdcData;
        }

        public void run(){

            if (_nfcDataReceivedListener != null) {
                _nfcDataReceivedListener.NFCDataReceived(wedgedData);
            }
            eventFired();
        }
    }
    
    class GPSDataThread extends Thread {
        private KDCData wedgedData;

        GPSDataThread(KDCData kdcData){
            wedgedData = kdcData;
        }

        public void run(){

            if (_gpsDataReceivedListener != null) {
                _gpsDataReceivedListener.GPSDataReceived(wedgedData);
            }
            eventFired();

        }
    }
    
    
	private void parseGPSData(KDCData wedgeData)
	{
    	int index = wedgeData._data.indexOf("<G|P/S]");
    	if (index > -1)
    	{
    		String gpsData = wedgeData._data.substring(index);
    		wedgeData._data = wedgeData._data.substring(0, index);
    		
    		index = gpsData.indexOf("]");
    		gpsData = gpsData.substring(index + 1);
    		
    		index = gpsData.indexOf(",");
    		String lat = gpsData.substring(0, index);
    		gpsData = gpsData.substring(index + 1);
    		
    		index = gpsData.indexOf(";");
    		String dir = gpsData.substring(0, index);
    		boolean isSouth = !"N".equalsIgnoreCase(dir);
    		gpsData = gpsData.substring(index + 1);
    		
    		index = gpsData.indexOf(",");
    		String lon = gpsData.substring(0, index);
    		gpsData = gpsData.substring(index + 1);
    		
    		index = gpsData.indexOf(";");
    		dir = gpsData.substring(0, index);
    		boolean isWest = "W".equalsIgnoreCase(dir);
    		
    		calculateLocation(isSouth, isWest, lat, lon);
    		
    		wedgeData._gpsData = String.format(Locale.US, "%f,%f", _latitude, _longitude);
    	}
	}
	
	private byte[] decryptMSRData(KDCData wedgeData)
	{
		byte[] decryptedData = null;
		SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
		Cipher aesCipher = null;
        try {
			aesCipher = Cipher.getInstance("AES/ECB/NoPadding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		if (aesCipher != null) {
			try {
				aesCipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			}
			try {
				decryptedData = aesCipher.doFinal(wedgeData._rawData);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
		}
		return decryptedData;
	}
	
	private void parseMSRData(KDCData wedgeData)
	{
		if (wedgeData._dataType == KDCConstants.DataType.MSR)
		{
			boolean used = false;
			if (wedgeData._isEncrypted && isDecryptEnabled) {
				byte[] decryptedData = decryptMSRData(wedgeData);
				if (decryptedData != null) {
					wedgeData._msrRawData = decryptedData;
		    		wedgeData._msrData = new String(decryptedData);
		    		int index = wedgeData._msrData.indexOf("<M/S|R]");
		    		if (index > 0)
		    			wedgeData._msrData = wedgeData._msrData.substring(0, index);
		    		used = true;
				}
			}
			
			if (!used) {
				wedgeData._msrRawData = wedgeData._rawData;
				wedgeData._msrData = wedgeData._data;
			}
		}
	}
	private void parseNFCData(KDCData wedgeData)
	{
		if(!_incomingData.IsNFCPacket) return;

		int UID_SIZE = 16;
		
		if (wedgeData._rawData == null || wedgeData._rawData.length == 0) return;

		// First byte holds the UID length, followed by the UID bytes
		int uidLength = wedgeData._rawData[0] & 0xFF;
		if (uidLength > wedgeData._rawData.length - 1) return;

		byte[] temp = new byte[uidLength];
		System.arraycopy(wedgeData._rawData, 1, temp, 0, uidLength);

		wedgeData._nfcUID = convertBytesToHexString(temp);
		
		reverseArray(temp);
		wedgeData._nfcUIDReversed = convertBytesToHexString(temp);
		
		 if (wedgeData._rawData.length <= UID_SIZE)
		 {
			//No NFC Data
              return;
		 }
			// NFC Data exists
         wedgeData._nfcRawData = new byte[wedgeData._rawData.length-UID_SIZE];
		 System.arraycopy(wedgeData._rawData, UID_SIZE,		wedgeData._nfcRawData, 0, wedgeData._rawData.length-UID_SIZE);
		 
		 wedgeData._nfcData = convertBytesToHexString(wedgeData._nfcRawData);
		 
	}
	private static void reverseArray(byte[] array) { 
	    int i = 0; 
	    int j = array.length - 1; 
	    byte tmp; 
	    while (j > i) { 
	      tmp = array[j]; 
	      array[j] = array[i]; 
	      array[i] = tmp; 
	      j--; 
	      i++; 
	    } 
	  } 
	private static String convertBytesToHexString(byte[] byteArray) {
	    StringBuilder sb = new StringBuilder(byteArray.length * 2);

	    // Loop every single byte in byteArray
	    for(byte b: byteArray) {
	        sb.append(String.format("%02X", b & 0xff));
	    }

	    return sb.toString();
	}
	// Converts a DDMM.MMMM style value into decimal degrees
	private float convertStringToFloat(String value)
	{
		float latlon = 0;
		if (value != null)
			latlon = Float.valueOf(value.trim());
		
		int degree = (int)latlon / 100;
		return degree + ((latlon - (degree * 100)) / 60);
	}
	
	private void calculateLocation(boolean isSouth, boolean isWest, String latitude, String longitude)
	{
		_latitude = convertStringToFloat(latitude);
		_longitude = convertStringToFloat(longitude);
		
		if (isSouth)
			_latitude = -_latitude;
		if (isWest)
			_longitude = -_longitude;
	}

	private KDCData identifyWedgeDataType()
	{
		KDCData wedgeData = new KDCData();
		
		byte dataTypeMarker = (IsModel2D() || _incomingData.IsNFCPacket) ? _rxBuffer[6] : _rxBuffer[5];
		if (wedgeData.IsBarcodeData(IsModel2D(), dataTypeMarker))
		{
			wedgeData._dataType = KDCConstants.DataType.BARCODE;
			if(IsModel2D())
				wedgeData._barcodeSymbology = KDCData._cameraSymbologyMap[dataTypeMarker];
			else
				wedgeData._barcodeSymbology = KDCData._laserSymbologyMap[dataTypeMarker];
		}
		else if (wedgeData.IsNFCData(dataTypeMarker))
		{
			wedgeData._dataType = KDCConstants.DataType.NFC;
			wedgeData._nfcTag = KDCData._nfcTagType[dataTypeMarker - 0x70];
		}
		else if (wedgeData.IsMSRNonEncrypted(dataTypeMarker))
			wedgeData._dataType = KDCConstants.DataType.MSR;
		else if (wedgeData.IsMSREncrypted(dataTypeMarker))
		{
			wedgeData._dataType = KDCConstants.DataType.MSR;
			wedgeData._isEncrypted = true;
		}
		else if (wedgeData.IsGPSData(IsModel2D(), dataTypeMarker))
			wedgeData._dataType = KDCConstants.DataType.GPS;
		else
			wedgeData._dataType = KDCConstants.DataType.UNKNOWN;
		
		return wedgeData;
	}
	
	private void GenerateNoBarcodeReadEvent() {
		KDCData wedgeData = new KDCData();
		wedgeData._dataType = KDCConstants.DataType.BARCODE;
        onDeviceDataReceived(wedgeData);
	}

	private void onDeviceDataReceived(KDCData wedgeData) {
		_eventFired = false;
		if (wedgeData == null) {
			Log.e("KDCReader", "wedgeData is null.");
			return;
		}

		switch (wedgeData._dataType) {
		case BARCODE:
			if (_barcodeDataReceivedListener == null)
				break;

			if (barcodeThread != null) {
				barcodeThread.interrupt();
				barcodeThread = null;
			}

			barcodeThread = new BarcodeDataThread(wedgeData);
			barcodeThread.start();

			return;
		case NFC:
			if (_nfcDataReceivedListener == null)
				break;

			if (nfcThread != null) {
				nfcThread.interrupt();
				nfcThread = null;
			}

			nfcThread = new NFCDataThread(wedgeData);
			nfcThread.start();

			return;
		case MSR:
			if (_msrDataReceivedListener == null)
				break;

			if (msrThread != null) {
				msrThread.interrupt();
				msrThread = null;
			}

			msrThread = new MSRDataThread(wedgeData);
			msrThread.start();

			return;
		case GPS:
			if (_gpsDataReceivedListener == null)
				break;

			if (gpsThread != null) {
				gpsThread.interrupt();
				gpsThread = null;
			}

			gpsThread = new GPSDataThread(wedgeData);
			gpsThread.start();

			return;
		default:
			//Handle as default event below
			break;
		}
//		Default Event
        if (_dataReceivedListener != null) {
    		if (dataThread != null) {
    			dataThread.interrupt();
    			dataThread = null;
    		}
    		
    		dataThread = new DataThread(wedgeData);
    		dataThread.start();
        }

	}
	
	private void onDeviceDataReceived(KPOSData posData)
	{
        if (posData.ParseData()){
            if (_posDataReceivedListener == null)
                return;

            if (_posThread != null) {
                _posThread.interrupt();
                _posThread = null;
            }

            _posThread = new KPOSDataThread(posData);
            _posThread.start();
        }
	}
	
	private void connectionLost()
	{
		_doNotReconnect = false;
		if (_retryingConnection)
			return;
		
		_retryingConnection = true;
		waitForConnectionResponse = false;

		synchronized(this)
		{
			_disconnect = false;
		}

		_retryingConnection = false;

	}
	
	/**
	 *  connection failure event for the SDK
	 */
	void connectionFailed()
	{
		waitForConnectionResponse = false;
	}
	
	private void sleep(int milliseconds)
	{
		try
		{
			Thread.sleep(milliseconds);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static ArrayList<BluetoothDevice> GetAvailableDeviceList()
	{
		ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if(btAdapter != null)
		{
			Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
			
			for(BluetoothDevice dev : pairedDevices)
			{
				if(dev != null && dev.getName() != null)
				{
					if(dev.getName().startsWith("KDC"))
					{
						devices.add(dev);
					}				
				}
			}
		}
		return devices;
	}
	
	public static String GetDataDelimiterString(KDCConstants.DataDelimiter df)
	{
		String dataDelimiter = "";
		if (null != df)
		{
			switch (df)
			{
				case TAB:
					dataDelimiter = "\t";
					break;
				case SPACE:
					dataDelimiter = " ";
					break;
				case COMMA:
					dataDelimiter = ",";
					break;
				case SEMICOLON:
					dataDelimiter = ";";
					break;
				default:
					break;
			}
		}
		
		return dataDelimiter;
	}
	
	public static String GetDataDelimiter(KDCConstants.DataDelimiter barcodeDataDelimiter)
	{
		String dataDelimiter = "";
		if (null != barcodeDataDelimiter)
		{
			switch (barcodeDataDelimiter)
			{
				case TAB:
					dataDelimiter = "\t";
					break;
				case SPACE:
					dataDelimiter = " ";
					break;
				case COMMA:
					dataDelimiter = ",";
					break;
				case SEMICOLON:
					dataDelimiter = ";";
					break;
				default:
					break;
			
			}
		}
		
		return dataDelimiter;
	}

	public static String GetRecordDelimiterString(KDCConstants.RecordDelimiter rd)
	{
		String recordDelimiter = "";
		if (null != rd)
		{
			switch (rd)
			{
				case LF:
					recordDelimiter = "\n";
					break;
				case CR:
					recordDelimiter = "\r";
					break;
				case CRnLF:
					recordDelimiter = "\r\n";
					break;
				case TAB:
					recordDelimiter = "\t";
					break;
				default:
					break;
			}
		}
		
		return recordDelimiter;
	}
	
	public static String GetRecordDelimiter(KDCConstants.RecordDelimiter barcodeRecordDelimiter)
	{
		String recordDelimiter = "";
		if (null != barcodeRecordDelimiter)
		{
		    switch (barcodeRecordDelimiter)
			{
				case LF:
					recordDelimiter = "\n";
					break;
				case CR:
					recordDelimiter = "\r";
					break;
				case CRnLF:
					recordDelimiter = "\r\n";
					break;
				case TAB:
					recordDelimiter = "\t";
					break;
				default:
					break;
			}
		}

		return recordDelimiter;
	}
	
	/**
	 * Enable/disable secured socket
	 * @param flag
	 */
	void enableSecureSocket(boolean flag)
	{
		if (_connection != null)
			_connection.enableSecureSocket(flag);
	}
	
	/**
	 * 
	 * @return KDCReader SDK version
	 */
	public static String GetKDCReaderVersion()
	{
		return "3.03.00";
	}
	
	/**
	 * Enable Attach type
	 * @param flag - true/false
	 */
	public void EnableAttachType(boolean flag)
	{
		_kdcSyncOptions._attachType = flag;
	}
	
	/**
	 * Enable/disable Attach serial number to end of barcode data 
	 * @param flag - true/false
	 */
	public void EnableAttachSerialNumber(boolean flag)
	{
		_kdcSyncOptions._attachSerialNumber = flag;
	}
	
	/**
	 * Enable/disable Attach TimeStamp to end of barcode data
	 * @param flag - true/false
	 */
	public void EnableAttachTimestamp(boolean flag)
	{
		_kdcSyncOptions._attachTimestamp = flag;
	}
	/**
	 * Enable Attach Location data to end of barcode data
	 * @param flag - true/false
	 */
	public void EnableAttachLocation(boolean flag)
	{
		_kdcSyncOptions._attachLocation = flag;
	}

	/**
	 * 
	 * Barcode data delimiter set function.
	 * A delimiter is a character that identifies the boundaries between independent regions in plain text or other data stream.
	 * 
	 *<table>
	 *	<tr><td align="left">TAB</td><td>ASCII 0x09</td></tr>
	 *	<tr><td align="left">SPACE</td><td>ASCII 0x20</td></tr>
	 *	<tr><td align="left">COMMA</td><td>ASCII 0x2C</td></tr>
	 *	<tr><td align="left">SEMICOLON</td><td>ASCII 0x3B</td></tr>
	 *</table>
	 *	
	 *<table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * 
	 *	@param dataDelimiter DataDelimiter Enum
	 */
	public void SetDataDelimiter(KDCConstants.DataDelimiter dataDelimiter)
	{
		_kdcSyncOptions._dataDelimiter = dataDelimiter;
	}
	
	/**
	 * 
	 * Barcode record delimiter set function.
	 * A record delimiter is a character that separates or terminates records.
	 * 
	 *<table>
	 *	<tr><td align="left">CR</td><td>ASCII 0x0D</td></tr>
	 *	<tr><td align="left">LF</td><td>ASCII 0x0A</td></tr>
	 *	<tr><td align="left">CR/LF</td><td>ASCII 0x0D 0x0A</td></tr>
	 *	<tr><td align="left">TAB</td><td>ASCII 0x09</td></tr>
	 *</table>
	 *	
	 *<table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @param recordDelimiter RecordDelimiter Enum
	 */
	public void SetRecordDelimiter(KDCConstants.RecordDelimiter recordDelimiter)
	{
		_kdcSyncOptions._recordDelimiter = recordDelimiter;
	}
	
	public KDCDeviceInfo GetKDCDeviceInfo()
	{
		return _kdcDeviceInfo;
	}
	
	
	/**
	 *  This API is used to Read KDC model name.
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return modelname
	 */
	
	public String GetKDCModelName()
	{
        if(_kdcDeviceInfo == null)
            return "";

        return _kdcDeviceInfo.GetModelName();
	}
	

	/**
	 *  This API is used to Read KDC serial number.
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return serial number
	 */
	public String GetKDCSerialNumber()
	{
		if(_kdcDeviceInfo == null) return "";
		_kdcDeviceInfo.setSerialNumber(getSerialNumber());
		return _kdcDeviceInfo.GetSerialNumber();
	}
	
	/**
	 *  This API is used to know the KDC firmware version.
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return firmware version
	 */
	public String GetKDCFirmwareVersion()
	{
        if(_kdcDeviceInfo == null)
            return "";
		return _kdcDeviceInfo.GetFirmwareVersion();
	}
	

	
	/**
	 * 
	 * @return BluetoothDevice
	 */
	public BluetoothDevice GetBluetoothDevice()
	{
		return _btDevice;
	}
	
	/**
	 *  Returns the bluetooth device name.
	 */
	public String GetBluetoothName()
	{
        if(_kdcDeviceInfo == null)
            return "";

		return _kdcDeviceInfo.GetBluetoothName();
	}
	
	/**
	 *  This API is used to get Bluetooth address of the reader.
	 *
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return Bluetooth address like 00:11:22:33:44:55
	 */
	public String GetBluetoothAddress()
	{
        if(_kdcDeviceInfo == null)
            return "";

		return _kdcDeviceInfo.GetBluetoothAddress();
	}

	public BluetoothDevice GetConnectedDevice()
	{
		return this._btDevice;
	}
	
	public String GetConnectedDeviceName()
	{
        if(_kdcDeviceInfo == null)
            return "";

		return _kdcDeviceInfo.GetBluetoothName();
	}

	
	/**
	 *  This API is used to check whether the reader supports MSR(magnetic strip reader).
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return true if MSR supported
	 */
	public boolean IsMSRSupported()
	{
		
		if(_kdcDeviceInfo == null)
		{	
			return false;
		}
		
		return _kdcDeviceInfo.IsMSR();
	}

	/**
	 *  This API is used to check whether the reader supports GPS(Global Positioning System)
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return true if GPS supported
	 */
	public boolean IsGPSSupported()
	{
		if (_kdcDeviceInfo == null)
			return false;
		return _kdcDeviceInfo.IsGPS();
	}

	/**
	 *  This API is used to check whether the reader supports NFC(Near Field Communication).
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return true if NFC supported
	 */
	public boolean IsNFCSupported()
	{
		if (_kdcDeviceInfo == null)
			return false;

		return _kdcDeviceInfo.IsNFC();
	}

	/**
	 *  This API is used to check whether the reader supports Vibrator.
	 *
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return  true if Vibrator supported
	 */
	public boolean IsVibratorSupported()
	{
		if (_kdcDeviceInfo == null)
			return false;

		return _kdcDeviceInfo.IsVib();
	}

	/**
	 *  This API is used to check whether the reader supports Flash.
	 *
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return  true if Flash supported
	 */
	public boolean IsFlashSupported()
	{
		if (_kdcDeviceInfo == null)
			return false;

		return _kdcDeviceInfo.IsFlash();
	}

	/**
	 *  This API is used to check whether the reader supports KeyPad.
	 *
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return  true if KeyPad supported
	 */
	public boolean IsKeyPadSupported()
	{
		if (_kdcDeviceInfo == null)
			return false;

		return _kdcDeviceInfo.IsKeypad();
	}
	
	/**
	 *  This API is used to check whether the reader supports Barcode.
	 *
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return  true if Barcode supported
	 */
	public boolean IsBarcodeSupported()
	{
		if (_kdcDeviceInfo == null)
			return false;

		return _kdcDeviceInfo.IsBarcode();
	}

	/**
	 *  This API is used to check whether the reader supports WiFi.
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return true if WiFi is supported
	 */
	public boolean IsWiFiSupported()
	{
		if(_kdcDeviceInfo == null)
			return false;
		return _kdcDeviceInfo.IsWiFi();
	}

	/**
	 *  This API is used to check whether the reader supports POS(Point Of Sales).
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return  true if POS supported
	 */
	public boolean IsPOSSupported()
	{
		if (_kdcDeviceInfo == null)
			return false;

		return _kdcDeviceInfo.IsPOS();
	}

	/**
	 *  This API is used to check whether the reader supports PassportReader
	 * 
	 *  which is used for reading passport
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return true if PassportReader is supported
	 */
	public boolean IsPassportReaderSupported()
	{
		if(_kdcDeviceInfo == null)
			return false;
		return _kdcDeviceInfo.IsPassportReader();
	}
	
	/**
	 *  This API is used to check whether the reader supports FingerPrint sensor
	 * 
	 * <table>
	 *	<caption><b>Preconditions:</b></caption>
	 *	<tr><td align="left">The Reader should have been connected successfully.</td></tr>
	 *</table>
	 * @return true if FingerPrint sensor is supported
	 */
	public boolean IsFingerPrintSupported()
	{
		if(_kdcDeviceInfo == null)
			return false;
		return _kdcDeviceInfo.IsFingerPrint();
	}

	/**
	 * This API is used to check whether the reader’s WiFi is installed successfully.
     *
	 * @return true if WiFi is installed
	 */
	public boolean IsWiFiInstalled()
	{
		if (!IsWiFiSupported())
			return false;

		KDCCommandResult result = execCommand(new KDCCommand("GwQ"));
		return KDCConverter.ToBoolean(result.getRawResult());
	}

	/**
	 * This API is used to enable / disable reader’s WiFi power.
	 *
	 * @return - true if command succeeds.
	 */
	public boolean EnableWiFiPower(boolean enable)
	{
		if (!IsWiFiSupported())
			return false;

		KDCCommandResult result = execCommand(new KDCCommand("GwPS", enable));
		return result.getStatus();
	}

	/**
	 * This API is used to check whether the reader’s WiFi power is enabled.
	 *
	 * @return - true if WiFi power is enabled
	 */
	public boolean IsWiFiPowerEnabled()
	{
		KDCCommandResult result = execCommand(new KDCCommand("GwPG"));
		return KDCConverter.ToBoolean(result.getRawResult());
	}

	/**
	 * This API is used to enable / disable reader’s WiFi auto connect.
	 *
	 * @return - true if command succeeds.
	 */
	public boolean EnableWiFiAutoConnect(boolean enable)
	{
		KDCCommandResult result = execCommand(new KDCCommand("GwCS", enable));
		return result.getStatus();
	}

	/**
	 * This API is used to check whether the reader’s WiFi auto connect is enabled.
	 *
	 * @return - true if WiFi auto connect is enabled
	 */
	public boolean IsWiFiAutoConnectEnabled()
	{
		KDCCommandResult result = execCommand(new KDCCommand("GwCG"));
		return KDCConverter.ToBoolean(result.getRawResult());
	}

	/**
	 * This API is used to set server IP address to the reader
	 * 
	 * @return - true if Success
	 * @param ip - server IP address; 0.0.0.0 is sent when ip is null
	 */
	public boolean SetWiFiServerIPAddress(String ip)
	{
		String tmpIp = ip == null ? "0.0.0.0" : ip;
		KDCCommand cmd = new KDCCommand("GwSIS", tmpIp);
		cmd.setTerminator("\r");
		KDCCommandResult result = execCommand(cmd);
		return result.getStatus();
	}

	/**
	 * This API is used to set server URL address to the reader
	 * 
	 * @return - True if Success
	 * @param url - server URL address; an empty string is sent when url is null
	 */
	public boolean SetWiFiServerURLAddress(String url)
	{
		String tempURL = url != null ? url : "";
		KDCCommand cmd = new KDCCommand("GwSUS", tempURL);
		cmd.setTerminator("\r");
		KDCCommandResult result = execCommand(cmd);
		return result.getStatus();
	}

	/**
	 * This API is used to set server port number to the reader
	 * 
	 * @param port - Server port number
	 * @return - True if Success
	 */
	public boolean SetWiFiServerPortNumber(int port)
	{
		KDCCommand cmd = new KDCCommand("GwSNS", port);
		KDCCommandResult result = execCommand(cmd);
		return result.getStatus();
	}

	/**
	 * This API is used to get server port number from the reader
	 * 
	 * @return - Server port number
	 */
	public int GetWiFiServerPortNumber()
	{
		KDCCommand cmd = new KDCCommand("GwSNG");
		KDCCommandResult result = execCommand(cmd);
		return KDCConverter.ToInt32(result.getRawResult());
	}

	/**
	 * This API is used to get server IP address from the reader
	 * 
	 * @return - Server IP address String
	 */
	public String GetWiFiServerIPAddress()
	{
		KDCCommand cmd = new KDCCommand("GwSIG");
		KDCCommandResult result = execCommand(cmd);
		return result.getResult();
	}

	/**
	 * This API is used to get server URL address from the reader
	 * 
	 * @return - Server internet URL address String
	 */
	public String GetWiFiServerURLAddress()
	{
		KDCCommand cmd = new KDCCommand("GwSUG");
		KDCCommandResult result = execCommand(cmd);
		return result.getResult();
	}

}
