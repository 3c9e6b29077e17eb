/*
 * Finds the first 0x03 byte in a raw MSR packet, then reads a 3-byte header, a length field, one
 * symbology byte, the barcode bytes, a 4-byte trailer and a check byte. The length field is 2
 * bytes on 2D models and 1 byte otherwise. KDCUtils.mod256 over those parts sets the validity
 * flag. GetBarcodeSymbology later reuses the stored device info and symbology byte.
 */
package pelvatia.kdc.sdk;

import pelvatia.kdc.sdk.KDCConstants.Symbology;

/**
 * Parses a raw MSR data packet received from a KDC device.
 */
class KDCMSRPacket {
	private static final String TAG = "KDCMSRPacket";
	
	private byte[] _rawData;
	private String _barcode;
	private byte[] header;                   //3 bytes
	private byte[] symbologyBits;         //8 bits
	private byte[] dataLength;               //1 or 2 byte, depends on device model (2 bytes for 2D models)
	private byte[] barcodeBytes;  
	private byte[] trailer;                  //4 bytes
	private byte[] checkByte;
	/**
	 * Value of the length field; the barcode itself is 7 bytes shorter than this on 2D models and
	 * 5 bytes shorter otherwise.
	 */
	private int _numOfBarcodeData;
	
	/**
	 * Stays false unless parsing reaches the checksum step and mod256 accepts the parts.
	 */
	private boolean _isValidPacket;
	private KDCDeviceInfo _kdcDeviceInfo;

	/**
	 * Create a Packet from raw byte data.
	 * @param rawData
	 * @param deviceModelID
	 */
	public KDCMSRPacket(byte[] rawData, KDCDeviceInfo deviceModelID) {
		_rawData = null;
		_barcode = null;
		_kdcDeviceInfo = null;
		_rawData = rawData;
		init(deviceModelID);		
	}
	
	private void init(KDCDeviceInfo kdcDeviceInfo) {
		// Set before the early return, so GetBarcode yields an empty string rather than null when
		// there is no raw data.
		_barcode = "";
		if (_rawData == null) 
			return;
		
		_kdcDeviceInfo = kdcDeviceInfo;
		int startIndex;
		int rawDataLen = _rawData.length;
	
		// Any exception, such as an index past the end of a short array or a negative array size
		// from a small length value, is caught and discarded, leaving _isValidPacket false.
		try {
			// The packet starts after the first 0x03 byte
			startIndex = -1;
	        // The loop stops at the first 0x03 byte; each pre-increment below then steps
	        // startIndex onto the next field.
	        for (int i = 0; (startIndex == -1) && i < rawDataLen; i++) {
	            if (_rawData[i] == 3) {
	                startIndex = i;
	            }
	        }
	        
	        if (startIndex > -1) {
	        	header = new byte[3];
	        	header[0] = _rawData[++startIndex];
	        	header[1] = _rawData[++startIndex];
	        	header[2] = _rawData[++startIndex];
	            
	            if (kdcDeviceInfo.IsModel2D()) {
	                dataLength = new byte[2];
	                dataLength[0] = _rawData[++startIndex];
	                dataLength[1] = _rawData[++startIndex];
	            } else {
	                dataLength = new byte[1];
	                dataLength[0] = _rawData[++startIndex];
	            }
	            
	            symbologyBits = new byte[1];
	            symbologyBits[0] = _rawData[++startIndex];
	            
	            // Example on a non-2D device: a length byte of 15 gives 10 barcode bytes copied
	            // from startIndex+1, the trailer at startIndex+11 and the check byte at
	            // startIndex+15.
	            _numOfBarcodeData = KDCConverter.ToInt(dataLength);
	            	            
	            int numOfBarcodeData = _numOfBarcodeData;
	        	if (kdcDeviceInfo.IsModel2D()) {                	
	        		barcodeBytes = new byte[_numOfBarcodeData - 7];	
	        		numOfBarcodeData = _numOfBarcodeData - 7;
	        	}
	            else {
	        		barcodeBytes = new byte[_numOfBarcodeData - 5];
	        		numOfBarcodeData = _numOfBarcodeData - 5;
	        	}

	            System.arraycopy(_rawData, startIndex + 1, barcodeBytes, 0, numOfBarcodeData);
	            _barcode = new String(barcodeBytes);
	            trailer = new byte[4];
	            System.arraycopy(_rawData, startIndex + numOfBarcodeData + 1, trailer, 0, 4);
	            
	            checkByte = new byte[1];
	            checkByte[0] = _rawData[startIndex + numOfBarcodeData + 5];
	
	            _isValidPacket = KDCUtils.mod256(header, dataLength, symbologyBits, barcodeBytes, trailer, checkByte);
	        }
    
	    } catch (Exception e) {
	        
	    }
	}

	/**
	 * Get barcode data
	 * @return String
	 */
	public String GetBarcode() {
		return _barcode;
	}

	/**
	 * Get barcode symbology type
	 * @return Symbology
	 */
	public Symbology GetBarcodeSymbology() {
		// Uses the same 2D test as parsing to choose how the symbology byte is decoded.
		if (_kdcDeviceInfo.IsModel2D()) {
			return Symbology.GetSymbologyBitC(symbologyBits[0]);
		}
		else
			return Symbology.GetSymbologyBitL(symbologyBits[0]);		
	}
	
	public boolean IsValidPacket() {
		return _isValidPacket;
	}

}
