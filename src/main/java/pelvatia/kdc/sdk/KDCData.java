/*
 * Holds one reading that may carry barcode text and bytes, GPS text, NFC data with its UID, or
 * magnetic-stripe data, plus its data type, symbology or tag kind and a timestamp. Fields are
 * package-private with no setters, so only same-package code fills them after the constructor
 * empties them. Type-code checks sort a raw type byte into barcode, GPS, NFC and MSR ranges.
 * Tables list the Symbology and NFCTag values in code order. Instances are parceled by packing
 * every field into one Bundle.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.Date;

public class KDCData implements Parcelable
{
	boolean	 	_isEncrypted;
	int			_dataAndHeaderLength;
	int			_dataLength;
	/**
	 * GetDataBytes and GetBarcodeDataBytes both return this array itself, not a copy.
	 */
	byte []		_rawData;
	String		_data;
	String		_gpsData;
	String		_record;
	String		_nfcUID;
	String		_nfcUIDReversed;
	String		_nfcData;
	/**
	 * GetNFCDataBytesLength reads its length directly.
	 */
	byte []		_nfcRawData;
	byte []		_msrRawData;
	String		_msrData;
	Date		_timestamp;
	KDCConstants.DataType			_dataType;
	KDCConstants.Symbology		_barcodeSymbology;
	KDCConstants.NFCTag			_nfcTag;
	
	/**
	 * Masked type ranges: barcodes 0x00 to 0x1D for 1D or 0x3D for 2D, GPS exactly 0x1E or 0x3E,
	 * NFC 0x70-0x7D inclusive, MSR 0x7E plain or 0xFE encrypted.
	 */
	private final static int	_BARCODE_START						= 0x00;
	private final static int	_BARCODE_1D_END						= 0x1D;
	private final static int	_BARCODE_2D_END						= 0x3D;
	private final static int	_GPS_1D								= 0x1E;
	private final static int	_GPS_2D								= 0x3E;
	private final static int	_NFC_START							= 0x70;
	private final static int	_NFC_END							= 0x7D;
	private final static int	_MSR_NON_ENCRYPTED					= 0x7E;
	private final static int	_MSR_ENCRYPTED						= 0xFE;	
	/**
	 * Reduces a possibly negative int, such as a sign-extended byte, to 0-255 before any range
	 * check.
	 */
	private final static int	BIT_MASK							= 0xFF;

	/**
	 * Laser symbologies indexed by the codes in the inline comments, with UNDEFINED at reserved
	 * codes.
	 */
	final static KDCConstants.Symbology []    _laserSymbologyMap      = 
        {
			KDCConstants.Symbology.EAN13,				//	0x00    EAN-13
			KDCConstants.Symbology.EAN8,				//  0x01    EAN-8
			KDCConstants.Symbology.UPCA,				//  0x02    UPC-A
			KDCConstants.Symbology.UPCE,				//  0x03    UPC-E
			KDCConstants.Symbology.CODE39,				//  0x04    Code 39
			KDCConstants.Symbology.ITF14,				//  0x05    ITF-14
			KDCConstants.Symbology.CODE128,				//  0x06    CODE 128
			KDCConstants.Symbology.I2OF5,				//  0x07    Interleaved 2 of 5
			KDCConstants.Symbology.CODABAR,				//  0x08    Codabar
			KDCConstants.Symbology.GS1128,				//  0x09    GS1-128
			KDCConstants.Symbology.CODE93,				//  0x0A    Code 93
			KDCConstants.Symbology.CODE35,				//  0x0B    Code 35
			KDCConstants.Symbology.UNDEFINED,			//	0x0C    Reserved
			KDCConstants.Symbology.UNDEFINED,			//	0x0D	Reserved
			KDCConstants.Symbology.BOOKLANDEAN,			//  0X0E    BookLand EAN
			KDCConstants.Symbology.GS1_OMNI,			//  0x0F    GS1 Databar Omni-directional
			KDCConstants.Symbology.GS1_LIMITED,			//  0x10    GS1 Databar Limited
			KDCConstants.Symbology.GS1_EXPANDED,		//  0x11    GS1 Databar Expanded
			KDCConstants.Symbology.UNDEFINED			//	0x12    Reserved
        };
	
	/**
	 * Camera symbologies without code numbers; positions count from 0, CODE32 first and
	 * DRIVER_LICENSE last.
	 */
	final static KDCConstants.Symbology []    _cameraSymbologyMap      = 
        {
            KDCConstants.Symbology.CODE32,           		// Code 32 (Italian Pharmacode)
            KDCConstants.Symbology.TRIOPTIC,         		// Trioptic
            KDCConstants.Symbology.KOREA_POST,       		// Korea Post
            KDCConstants.Symbology.AUSTRALIAN_POST,  		// Australian Post
            KDCConstants.Symbology.BRITISH_POST,     		// British Post
            KDCConstants.Symbology.CANADIAN_POST,    		// Canada Post
            KDCConstants.Symbology.EAN8,             		// EAN-8
            KDCConstants.Symbology.UPCE,            		// UPC-E
            KDCConstants.Symbology.GS1128,            		// GS1-128
            KDCConstants.Symbology.JAPANESE_POST,    		// Japanese Post
            KDCConstants.Symbology.KIX_POST,         		// KIX Post
            KDCConstants.Symbology.PLANET_CODE,      		// Planet Code
            KDCConstants.Symbology.OCR,   				// OCR
            KDCConstants.Symbology.POSTNET,				// Postnet
            KDCConstants.Symbology.CHINA_POST,       		// China Post
            KDCConstants.Symbology.MICROPDF417,      		// Micro PDF417
            KDCConstants.Symbology.TCL39,             		// TCL39
            KDCConstants.Symbology.POSICODE,        	 	// Posicode
            KDCConstants.Symbology.CODABAR,          		// Codabar
            KDCConstants.Symbology.CODE39,           		// Code 39
            KDCConstants.Symbology.UPCA,              		// UPC-A
            KDCConstants.Symbology.EAN13,             		// EAN-13
            KDCConstants.Symbology.I2OF5,             		// Interleaved 2 of 5
            KDCConstants.Symbology.S2OF5IATA,         		// Industrial 2 of 5 + Standard 2 of 5 + IATA 2 of 5
            KDCConstants.Symbology.MSI,     				// MSI
            KDCConstants.Symbology.CODE11,            		// Code 11
            KDCConstants.Symbology.CODE93,             	// Code 93
            KDCConstants.Symbology.CODE128,           		// Code 128
            KDCConstants.Symbology.CODE49,            		// Code 49
            KDCConstants.Symbology.MATRIX2OF5,        		// Matrix 2 of 5
            KDCConstants.Symbology.PLESSEY_CODE,       	// Plessey Code
            KDCConstants.Symbology.CODE16K,            	// Code 16K
            KDCConstants.Symbology.CODABLOCK_F,        	// CodaBlock F
            KDCConstants.Symbology.PDF417,             	// PDF 417
            KDCConstants.Symbology.QR_CODE,              	// QR Code
            KDCConstants.Symbology.TELEPEN,            	// Telepen
            KDCConstants.Symbology.VERICODE,          		// Vericode
            KDCConstants.Symbology.DATA_MATRIX,        	// Data Matrix
            KDCConstants.Symbology.MAXICODE,              	// MaxiCode
            KDCConstants.Symbology.GS1_OMNI,            	// GS1 Databar Omni-Directional
            KDCConstants.Symbology.GS1_LIMITED,          	// GS1 Databar Limited
            KDCConstants.Symbology.AZTEC_CODE,           	// Aztec Code
            KDCConstants.Symbology.GS1_EXPANDED,         	// GS1 Databar Expanded
            KDCConstants.Symbology.HANXIN,                 // Han Xin
            KDCConstants.Symbology.UNDEFINED,            	// None
            KDCConstants.Symbology.DRIVER_LICENSE         	// Driver License / ID Card
        };         

	/**
	 * NFC tag kinds for codes 0x00-0x0E, ending with UNDEFINED.
	 */
	final static KDCConstants.NFCTag []	_nfcTagType		=
		{
			KDCConstants.NFCTag.NDEF_TYPE1,			//	0x00
			KDCConstants.NFCTag.NDEF_TYPE2,			//	0x01
			KDCConstants.NFCTag.RFID,				// 	0x02
			KDCConstants.NFCTag.CALYPSO,			//	0x03
			KDCConstants.NFCTag.MIFARE_4K,			//	0x04
			KDCConstants.NFCTag.TYPE_A,				//	0x05
			KDCConstants.NFCTag.TYPE_B,				//	0x06
			KDCConstants.NFCTag.FELICA,				//	0x07
			KDCConstants.NFCTag.JEWEL,				//	0x08
			KDCConstants.NFCTag.MIFARE_1K,			//	0x09
			KDCConstants.NFCTag.MIFARE_UL_C,		//	0x0A
			KDCConstants.NFCTag.MIFARE_UL,			//	0x0B
			KDCConstants.NFCTag.MIFARE_DESFIRE,		//	0x0C
			KDCConstants.NFCTag.ISO15693,			//	0x0D
			KDCConstants.NFCTag.UNDEFINED			//	0x0E
		};	
	
	/**
	 * The enums get non-null defaults because writeToParcel calls ordinal() on them.
	 */
	KDCData ()
	{
		_isEncrypted = false;
		_dataAndHeaderLength = 0;
		_dataLength = 0;
		_rawData = null;
		_data = null;
		_gpsData = null;
	    _record = null;
		_nfcUID = null;
		_nfcUIDReversed = null;
		_nfcData = null;
		_nfcRawData = null;
		_msrRawData = null;
		_msrData = null;
		_timestamp = null;
		_dataType = KDCConstants.DataType.UNKNOWN;
		_barcodeSymbology = KDCConstants.Symbology.UNDEFINED;
		_nfcTag = KDCConstants.NFCTag.UNDEFINED;
	}
	
	/**
	 * Used by CREATOR to rebuild an instance from the Bundle that writeToParcel wrote.
	 */
	protected KDCData (Parcel in)
	{
		readFromParcel(in);
	}

	/**
	 * Caller changes to the returned array show up here and in GetBarcodeDataBytes.
	 */
	public byte [] GetDataBytes ()
	{
		return _rawData;
	}
	
	public int GetDataBytesLength ()
	{
		return _dataLength;
	}
	
	public String GetData ()
	{
		return _data;
	}

	public byte [] GetBarcodeDataBytes ()
	{
		return _rawData;
	}
	
	public int GetBarcodeDataBytesLength ()
	{
		return _dataLength;
	}
	
	public String GetBarcodeData ()
	{
		return _data;
	}

	public byte [] GetMSRDataBytes ()
	{
		return _msrRawData;
	}
	
	public int GetMSRDataBytesLength ()
	{
		return _dataLength;
	}
	
	public String GetMSRData ()
	{
		return _msrData;
	}

	public String GetGPSData ()
	{
		return _gpsData;
	}
	
	public String GetNFCUID ()
	{
		return _nfcUID;
	}
	
	public String GetNFCUIDReversed ()
	{
		return _nfcUIDReversed;
	}
	
	public String GetNFCData ()
	{
		return _nfcData;
	}
	
	public byte [] GetNFCDataBytes ()
	{
		return _nfcRawData;
	}
	
	/**
	 * Throws NullPointerException while _nfcRawData is null, as after the default constructor.
	 */
	public int GetNFCDataBytesLength ()
	{
		return _nfcRawData.length;
	}
	
	/**
	 * Flag 0 is Base64.DEFAULT, which wraps lines at 76 characters and ends with a newline.
	 */
	public String GetNFCDataBase64 ()
	{
    	String base64String = Base64.encodeToString (_nfcRawData, 0);

    	return base64String;
	}
	
	public Date GetTimestamp ()
	{
		return _timestamp;
	}

	public KDCConstants.Symbology GetBarcodeSymbology ()
	{
		return _barcodeSymbology;
	}
	
	public KDCConstants.NFCTag GetNFCTagType ()
	{
		return _nfcTag;
	}
	
	public String GetRecord ()
	{
		return _record;
	}

	public KDCConstants.DataType GetDataType ()
	{
		return _dataType;
	}

	/**
	 * True when the masked type is no higher than the end of the 1D or 2D barcode range; e.g. 0x25
	 * counts for a 2D reader but not a 1D one.
	 */
	boolean IsBarcodeData (boolean Is2D, int type)
	{
		boolean retValue = true;
		int maxValue;
		int testType = type & BIT_MASK;
		
		if (testType < _BARCODE_START)
		{
			retValue = false;
		}
		else
		{
			if (Is2D)
			{    
				maxValue = _BARCODE_2D_END;
			}
			else
			{
				maxValue = _BARCODE_1D_END;
			}
			
			if (testType > maxValue)
			{
				retValue = false;
			}
		}
		
		return retValue;
	}

	/**
	 * GPS is one code per reader kind, placed right after the end of its barcode range.
	 */
	boolean IsGPSData (boolean Is2D, int type)
	{
		int targetValue;
		int testType = type & BIT_MASK;
		
		if (Is2D)
		{    
			targetValue = _GPS_2D;
		}
		else
		{
			targetValue = _GPS_1D;
		}

		if (testType != targetValue)
		{
			return false;
		}

		return true;
	}

	/**
	 * True for 0x70-0x7D inclusive; e.g. 0x75 passes and 0x7E, the plain MSR code, does not. The
	 * non-short-circuit | evaluates both tests, with the same result.
	 */
	boolean IsNFCData (int type)
	{
		boolean retValue = false;
		
		int testType = type & BIT_MASK;
		
		if (!(testType > _NFC_END | testType < _NFC_START))
			retValue = true;
		
		return retValue;
	}

	/**
	 * Matches 0x7E only.
	 */
	boolean IsMSRNonEncrypted (int type)
	{
		boolean retValue = false;
		
		int testType = type & BIT_MASK;
		
		if (testType == _MSR_NON_ENCRYPTED)
			retValue = true;
		
		return retValue;
	}

	/**
	 * A type passed as the signed byte 0xFE arrives as -2 and matches only after masking.
	 */
	boolean IsMSREncrypted (int type)
	{
		boolean retValue = false;
		
		int testType = type & BIT_MASK;
		
		if (testType == _MSR_ENCRYPTED)
			retValue = true;
		
		return retValue;
	}

	/**
	 * Parcelable requires this public static field named CREATOR to rebuild instances and arrays
	 * from a Parcel.
	 */
	public static final Creator<KDCData> CREATOR = new Creator<KDCData>()
    {
        @Override
        public KDCData createFromParcel(Parcel in)
        {
            return new KDCData(in);
        }

        @Override
        public KDCData[] newArray(int size)
        {
            return new KDCData[size];
        }
    };

    private void readFromParcel(Parcel in)
    {
    	Bundle bundle;
    	
    	// Passes this class's loader so the Bundle can resolve the classes of its values.
    	bundle = in.readBundle(getClass().getClassLoader());

    	// Keys must match writeToParcel's exactly; a missing key reads as false, 0 or null.
    	_isEncrypted = 		bundle.getBoolean("_isEncrypted");
		_dataAndHeaderLength = 	bundle.getInt("_dataAndHeaderLength");
		_dataLength = 		bundle.getInt("_dataLength");
		_rawData = 			bundle.getByteArray("_rawData");
		_data = 			bundle.getString("_data");
		_gpsData = 			bundle.getString("_gpsData");
	    _record = 			bundle.getString("_record");
		_nfcUID = 			bundle.getString("_nfcUID");
		_nfcUIDReversed = 	bundle.getString("_nfcUIDReversed");
		_nfcData = 			bundle.getString("_nfcData");
		_nfcRawData = 		bundle.getByteArray("_nfcRawData");
		_msrData = 			bundle.getString("_msrData");
		_msrRawData = 		bundle.getByteArray("_msrRawData");
		_timestamp = 		(Date) bundle.getSerializable("_timestamp");

		// Enums travel as ordinals, so indexing values() depends on the constant order matching
		// the writer's; an out-of-range ordinal throws ArrayIndexOutOfBoundsException.
		_dataType = KDCConstants.DataType.values()[bundle.getInt("_dataType")];
		_barcodeSymbology = KDCConstants.Symbology.values()[bundle.getInt("_barcodeSymbology")];
		_nfcTag = KDCConstants.NFCTag.values()[bundle.getInt("_nfcTag")];
    }
    
	@Override
	public int describeContents ()
	{
		// Nothing here writes file descriptors, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags)
	{
		// Every field goes into one Bundle under its own name, so the order of puts does not
		// matter.
		Bundle bundle = new Bundle();

		bundle.putBoolean("_isEncrypted", _isEncrypted);
		bundle.putInt("_dataAndHeaderLength", _dataAndHeaderLength);
		bundle.putInt("_dataLength", _dataLength);
		bundle.putByteArray("_rawData", _rawData);
		bundle.putString("_data", _data);
		bundle.putString("_gpsData", _gpsData);
	    bundle.putString("_record", _record);
		bundle.putString("_nfcUID", _nfcUID);
		bundle.putString("_nfcUIDReversed", _nfcUIDReversed);
		bundle.putString("_nfcData", _nfcData);
		bundle.putByteArray("_nfcRawData", _nfcRawData);
		bundle.putString("_msrData", _msrData);
		bundle.putByteArray("_msrRawData", _msrRawData);
		bundle.putSerializable("_timestamp", _timestamp);
		// These calls need non-null enums, which the constructor and readFromParcel both supply.
		bundle.putInt("_dataType", _dataType.ordinal());
		bundle.putInt("_barcodeSymbology", _barcodeSymbology.ordinal());
		bundle.putInt("_nfcTag", _nfcTag.ordinal());
		
		dest.writeBundle(bundle);
	}
}
