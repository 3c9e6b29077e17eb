/*
 * Turns one framed response message from a card reader device into a typed record. CTOR-2 takes
 * the command code, event code and payload out of the raw message. ParseData, called afterwards,
 * picks a payload layout by event code and fills the matching fields. The encrypted card block
 * shared by several layouts goes through ParseEncryptionData. Getters read the fields back.
 * writeToParcel and readFromParcel pack the base class state and then one Bundle keyed by field
 * name, so CTOR-1 and the CREATOR can rebuild an equal object in another process.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Several fixed-size byte buffers are allocated once, each with its own length field. initialize
 * zero-fills them instead of replacing them, so their sizes stay fixed. The encrypted, digest and
 * PayPass getters copy out only the prefix named by the length field.
 */
public class KPOSData extends KDCData
{
	// VARIABLES
	private short _commandCode		= 0;
	/**
	 * After CTOR-2 this can hold a remapped value and not the one sent by the device, and
	 * ParseData switches on the remapped value.
	 */
	private short _eventCode		= 0;
	private byte[] _eventData		= null;
	/**
	 * Stays null unless event 267 carries a positive barcode length that fits inside the payload.
	 */
	private byte[] _barcodeData 	= null;

	/**
	 * Set from the first payload byte of event 268 as a signed value.
	 */
	private short _nfcType			= 0;
	
	// read, swipe
	private byte[] _track1Data		= new byte[256];
	/**
	 * Each track buffer is 256 bytes. Event 259 copies at most 79, 40 or 107 bytes into them, and
	 * the rest stays zero.
	 */
	private byte[] _track2Data		= new byte[256];
	private byte[] _track3Data		= new byte[256];
	/**
	 * Holds exactly 16 bytes after event 263 or 276. Otherwise it is null.
	 */
	private byte[] _pinblockData	= null;

	// encrypt
	private byte[] _ksnPINBlock		= null;
	// error
	private short _errorCode			= 0;

	/**
	 * Filled only by event 278, as the first 20 payload bytes.
	 */
	private byte[] _deviceSerialNumber	= null;
	/**
	 * initialize overwrites this default with 0, so a message built by CTOR-2 reports spec 0 until
	 * a payload supplies one. ParseEncryptionData decodes only specs 1 and 2.
	 */
	private short _encryptionSpec		= 1;
	private short _encryptionType		= 0;
	/**
	 * The two-byte length that comes before the encrypted block. It is stored and exposed, but
	 * ParseEncryptionData does not receive it.
	 */
	private int   _encryptedDataSize 	= 0;
	/**
	 * The 20-byte KSN from the spec 1 header. It stays null for spec 2 and for events without
	 * encrypted data.
	 */
	private byte[] _ksnCardData			= null;
	/**
	 * These four lengths are read from the spec 1 header as unsigned bytes, 0 to 255, and are only
	 * stored and returned.
	 */
	private short _unencryptedTrack1Length 	= 0;
	private short _unencryptedTrack2Length 	= 0;
	private short _unencryptedTrack3Length 	= 0;
	private short _unencryptedPANLength 	= 0;
	private byte[] _maskedTrack1Data		= new byte[256];
	private byte[] _maskedTrack2Data		= new byte[256];
	private byte[] _maskedTrack3Data		= new byte[256];
	
	/**
	 * Read as unsigned bytes, so each is 0 to 255 and always fits the 512-byte buffers below.
	 */
	private short _encryptedTrack1Length 	= 0;
	private short _encryptedTrack2Length 	= 0;
	private short _encryptedTrack3Length 	= 0;
	private short _encryptedPANLength 		= 0;

	private byte[] _encryptedTrack1Data		= new byte[512];
	private byte[] _encryptedTrack2Data		= new byte[512];
	private byte[] _encryptedTrack3Data		= new byte[512];
	private byte[] _encryptedPANData		= new byte[512];
	
	/**
	 * initialize sets this to 1. The spec 1 header then overwrites it with the byte the device
	 * sends.
	 */
	private short _digestType			= 0;
	/**
	 * Digest lengths can be up to 255, but each digest buffer holds 128 bytes. A longer length
	 * makes the copy in ParseEncryptionData throw, and that method then reports false.
	 */
	private short _track1DigestLength 	= 0;
	private short _track2DigestLength 	= 0;
	private short _track3DigestLength 	= 0;
	private short _panDigestLength 		= 0;

	private byte[] _track1Digest		= new byte[128];
	private byte[] _track2Digest		= new byte[128];
	private byte[] _track3Digest		= new byte[128];
	private byte[] _panDigest			= new byte[128];

/*			
			Spec 1 encrypted data:
			byte Encryption Type
			byte Unencrypted Track 1 Data Length
			byte Unencrypted Track 2 Data Length
			byte Unencrypted Track 3 Data Length
			byte Unencrypted PAN Length
			byte Encrypted Track 1 Data Length
			byte Encrypted Track 2 Data Length
			byte Encrypted Track 3 Data Length
			byte Encrypted PAN Length
			byte Digest Type
			byte Track 1 Digest Length
			byte Track 2 Digest Length
			byte Track 3 Digest Length
			byte PAN Digest Length
			20 byte KSN for Card Data
			byte [var] Encrypted Track 1 Data
			byte [var] Encrypted Track 2 Data
			byte [var] Encrypted Track 3 Data
			byte [var] Encrypted PAN Data
			byte [Digest Len.] Track 1 Data Digest
			byte [Digest Len.] Track 2 Data Digest
			byte [Digest Len.] Track 3 Data Digest
			byte [Digest Len.] PAN Digest
*/

	private short _posEntryMode		= 144;
	/**
	 * Raw bytes of event 270. GetValueEntered turns them into a String with the platform default
	 * charset.
	 */
	private byte[] _valueEntered	= null;
	
	// application selection
	private boolean _isAutoAppSelection	= false;
	/**
	 * Taken from a signed byte, so a count byte of 0x80 or above comes out negative and no
	 * application entries are built.
	 */
	private short _numberOfAIDs		= 0;
	private KPOSEMVApplication[] _emvApps = null;
	
	// emv tag list
	private KPOSEMVTagList _tagList	= null;
	private short _emvResultCode	= 0;
	/**
	 * -1 means no fallback event has been parsed. GetKTCEMVFallbackType maps it to 0.
	 */
	private short _emvFallbackType	= -1;
	/**
	 * Filled from one signed payload byte of event 293.
	 */
	private char _keyPressed		= 0;
	/**
	 * One payload byte of event 294, stored as a signed value.
	 */
	private short _batteryStatus	= 0;
	/**
	 * One payload byte of event 269, stored as a signed value.
	 */
	private short _selectItemIdx    = 0;
	
	// paypass 
	private short _paypassUIRequestDataLength = 0;
	/**
	 * 128-byte buffer. Event 283 rejects a length above 128 before copying, so the buffer never
	 * overflows.
	 */
	private byte[] _paypassUIRequestData = new byte[128];
	
	private short _paypassOutcomeDataLength = 0;
	/**
	 * Same rule as the UI request buffer: event 284 rejects an outcome length above 128.
	 */
	private byte[] _paypassOutcomeData = new byte[128];
	
	private short _paypassDataRecordLength = 0;
	/**
	 * Built only when event 284 carries a positive data record length. Otherwise it stays null.
	 */
	private KPOSEMVTagList _paypassDataRecord = null;
	
	private short _paypassDiscretionaryDataLength = 0;
	/**
	 * Built only when event 284 carries a positive discretionary data length.
	 */
	private KPOSEMVTagList _paypassDiscretionaryData = null;
	
	/**
	 * The first payload byte of event 285, stored as a signed value.
	 */
	private short _paywaveTransactionResult = 0;
	
	//new card data encryption (spec2)
	private byte [] _SSG_encodedPanData = new byte[32];
	/**
	 * One entry per VAN block in spec 2 encrypted data. A slot can stay null if decoding stopped
	 * at an earlier entry.
	 */
	private KPOSCardDataEncSpec2 []   _cardDataEncSpec2List;   
	
	private short _numberOfAccounts = 0;
	/**
	 * Has _numberOfAccounts entries after event 296, each holding an index and an optional label.
	 */
	private KPOSICCashAccount[] _icCashAccounts = null;
	
	/**
	 * Built only by event 295, from five fixed-width slices of the payload.
	 */
	private KPOSICCashCard _icCashCard = null;
	
	
	// CTOR-1
	KPOSData(Parcel in)
	{
		// The base class reads its part of the parcel first. The Bundle follows, which matches the
		// order used in writeToParcel.
		super(in);
		readFromParcel(in);
	}
	
	// CTOR-2
	KPOSData(byte[] data, int lengthOfMessage)
	{
		// Resets the fields before decoding. This replaces some of the field initializers, for
		// example _encryptionSpec becomes 0 and _digestType becomes 1.
		initialize();
		
		// The layout is 8 leading bytes, command code at 8 to 9, event code at 10 to 11, the
		// payload, then 2 trailing bytes that are not copied. A message shorter than 14 bytes
		// leaves both codes at 0 and does not assign _rawData here.
		if(lengthOfMessage >= 14) {
			
			// Command Code: 2 bytes at [8~9], Event Code: 2 bytes at [10~11], then data
			
			byte[] tmpBytes = new byte[2];
			// One two-byte scratch array serves both codes, because each is converted before the
			// next copy overwrites it.
			System.arraycopy(data, 8, tmpBytes, 0, 2);
			_commandCode	= KDCConverter.ToShort(tmpBytes);
			
			System.arraycopy(data, 10, tmpBytes, 0, 2);
			_eventCode	= KDCConverter.ToShort(tmpBytes);
										
			// fallback events are remapped according to the command that produced them
			if (_eventCode == 257)
			{
				// Worked example: event 257 under command 20483 becomes 513, and under command
				// 20485 it becomes 769. Any other command keeps 257, and ParseData accepts all
				// three values the same way.
				if (_commandCode == 20483)
				{
					_eventCode = 513;
				}
				else if (_commandCode == 20485)
				{
					_eventCode = 769;
				}
			}
			else if (_eventCode == 258)
			{
				if (_commandCode == 20483)
				{
					_eventCode = 514;
				}
				else if (_commandCode == 20485)
				{
					_eventCode = 770;
				}
			}
						
			// Example: lengthOfMessage 20 gives dataLen 6. Bytes 12 to 17 are copied and bytes 18
			// to 19 are left out.
			final int dataLen = lengthOfMessage - 14;
			// With an empty payload, _rawData is not assigned here, so it keeps whatever value
			// KDCData gave it.
			if(dataLen > 0) {
				
				_rawData = new byte[dataLen];
				System.arraycopy(data, 12, _rawData, 0, dataLen);
			}
		}
	}

	/**
	 * Zeroes or nulls the parsed fields and zero-fills the fixed buffers in place. It does not
	 * touch _commandCode, _eventCode, _eventData, _nfcType, _batteryStatus or _selectItemIdx,
	 * which are still at their declared defaults when CTOR-2 calls it.
	 */
	private void initialize()
	{
		_errorCode		= 0;
		_pinblockData	= null;
		_ksnPINBlock	= null;
		_barcodeData	= null;
		_unencryptedTrack1Length = 0;
		_unencryptedTrack2Length = 0;
		_unencryptedTrack3Length = 0;
		_unencryptedPANLength = 0;

		_deviceSerialNumber	= null;
		// Differs from the declared default of 1. After CTOR-2, 0 marks that no encryption spec
		// has been read yet.
		_encryptionSpec		= 0;
		_encryptedDataSize	= 0;
		_ksnCardData		= null;
		_encryptedTrack1Length = 0;
		_encryptedTrack2Length = 0;
		_encryptedTrack3Length = 0;
		_encryptedPANLength = 0;
		_encryptionType		= 0;
		
		_digestType			= 1;
		_track1DigestLength = 0;
		_track2DigestLength = 0;
		_track3DigestLength = 0;
		_panDigestLength    = 0;

		_valueEntered		= null;
		
		_isAutoAppSelection = false;
		_numberOfAIDs       = 0;
		_emvApps           	= null;
		_tagList			= null;
		
		_emvResultCode 		= 0;
		_emvFallbackType	= -1;
		// Event 259 may not include a POS entry mode, and events other than 259 and 278 never set
		// one, so this value then reaches GetPOSEntryMode.
		_posEntryMode		= 144;
		_keyPressed			= 0;
		
		// Zero-filling keeps the 256-, 512- and 128-byte sizes that the copy limits in ParseData
		// rely on.
		Arrays.fill(_track1Data, (byte)0);
		Arrays.fill(_track2Data, (byte)0);
		Arrays.fill(_track3Data, (byte)0);
		
		Arrays.fill(_maskedTrack1Data, (byte)0);
		Arrays.fill(_maskedTrack2Data, (byte)0);
		Arrays.fill(_maskedTrack3Data, (byte)0);
		
		Arrays.fill(_encryptedTrack1Data, (byte)0);
		Arrays.fill(_encryptedTrack2Data, (byte)0);
		Arrays.fill(_encryptedTrack3Data, (byte)0);
		Arrays.fill(_encryptedPANData, (byte)0);

		Arrays.fill(_track1Digest, (byte)0);
		Arrays.fill(_track2Digest, (byte)0);
		Arrays.fill(_track3Digest, (byte)0);
		Arrays.fill(_panDigest, (byte)0);
		
		_paypassUIRequestDataLength = 0;
		Arrays.fill(_paypassUIRequestData, (byte)0);
		_paypassOutcomeDataLength = 0;
		Arrays.fill(_paypassOutcomeData, (byte)0);
		
		_paypassDataRecordLength = 0;
		_paypassDataRecord = null;
		_paypassDiscretionaryDataLength = 0;
		_paypassDiscretionaryData = null;
		_paywaveTransactionResult = 0;
		
        Arrays.fill(_SSG_encodedPanData, (byte)0);
		_cardDataEncSpec2List = null;
		
		_numberOfAccounts = 0;
		_icCashAccounts = null;
		
		_icCashCard = null;
	}
	
	/**
	 * Must be called after CTOR-2. It reads _rawData according to _eventCode. It returns true when
	 * the event is recognised and its required part decodes, even if optional parts are missing.
	 * It returns false for an unknown event, a payload that is too short, or any exception. Fields
	 * filled before a failure keep their values.
	 */
	boolean ParseData()
	{
		try {
			
			switch(_eventCode) {
			
			// These events carry no payload to decode, so _rawData is never read for them.
			case 290:
			case 513:
			case 514:
			case 769:
			case 770:
			case 257:
			case 258:
			case 264:
			case 287:
				return true;
			
			case 291: {
				
				// fallback type
				if(_rawData.length < 1) return false;

				// The byte is widened with its sign, so a device value of 0x80 or above is stored
				// as a negative number.
				_emvFallbackType = (short)_rawData[0];
				
				return true;
			}
			
			case 259: {
				
				// track 1/2/3 lengths (1 byte each), then fixed fields of 80, 48 and 112 bytes
				// holding the track data, then the optional POS entry mode
				if(_rawData.length < 243) return false;

				int offset = 0;
				// The lengths are read as signed bytes. A value of 0x80 or above becomes negative,
				// passes the limit check and is skipped by the greater-than-zero tests, so that
				// track stays empty.
				int track1Length = _rawData[offset++];
				int track2Length = _rawData[offset++];
				int track3Length = _rawData[offset++];
					
				// The limits keep each copy inside its fixed field. For example, a track 1 length
				// of 79 fits the 80-byte field starting at offset 3.
				if(track1Length > 79 ||
					track2Length > 40 ||
					track3Length > 107) {
					
					return false;
				}				
				
				if(track1Length > 0) {
					
					try {
						
						System.arraycopy(_rawData, offset, this._track1Data, 0, track1Length);
					} catch (Exception e) {
						
						return false;
					}
				}
				
				// The offset always moves by the full field width, not by the track length. This
				// keeps the later fields at fixed positions.
				offset += 80;
				
				if(track2Length > 0) {
					
					try {
						
						System.arraycopy(_rawData, offset, this._track2Data, 0, track2Length);
					} catch (Exception e) {
						
						return false;
					}
				}
				
				offset += 48;
				
				if(track3Length > 0) {
					
					try {
						
						System.arraycopy(_rawData, offset, this._track3Data, 0, track3Length);
					} catch (Exception e) {
						
						return false;
					}
				}

				offset += 112;
				
				// The mode byte is read only when more than two bytes follow offset 243, that is,
				// from a payload length of 246 upward. For example, a 246-byte payload gives the
				// mode from byte 243. A shorter payload keeps 144.
				if((_rawData.length - 2) > offset) {
					_posEntryMode = (short) (_rawData[offset++] & 0XFF);
				}

				return true;
			}
			
			case 260: {
				
				/*
				 	byte Auto App Selection
					byte [Number of App]
					[Application List Data Structure]
					Application Index
					Application Priority
					Application Label Length
					Application Label Data
				*/
				
				if(_rawData.length < 2) return false;
				
				int offset = 0;
				
				// Only the exact byte 0x01 means automatic selection. Any other value means false.
				_isAutoAppSelection = (_rawData[offset++] == 0x01);
				_numberOfAIDs = (short)_rawData[offset++];
				if(_numberOfAIDs > 0) {
					
					_emvApps = new KPOSEMVApplication[_numberOfAIDs];

					// Each entry takes 3 header bytes plus its label. For example, labels of 4 and
					// 6 bytes put the second entry at offset 2 + 7 = 9. A label length of 0 leaves
					// that entry without a name.
					for(int i=0; i<_numberOfAIDs; i++) {
						
						_emvApps[i] = new KPOSEMVApplication();
						
						_emvApps[i].SetIndex((short)_rawData[offset++]);
						_emvApps[i].SetPriority((short)_rawData[offset++]);
						
						// If a label runs past the payload, the copy throws, and the outer catch
						// returns false. Entries built before that point stay in _emvApps.
						short dataLen = (short)_rawData[offset++];
						if(dataLen > 0) {
							
							byte[] appLabel = new byte[dataLen];
							System.arraycopy(_rawData, offset, appLabel, 0, dataLen);							
							_emvApps[i].SetName(appLabel);							
							offset += dataLen;
						}
					}
				} 
				
				return true;
			}
			
			case 262: {
				
				// error code
				if(_rawData.length >= 2) {
					
					byte[] value = new byte[2];
					try {
						System.arraycopy(_rawData, 0, value, 0, 2);
					} catch (Exception e) {
						return false;
					}
					_errorCode = KDCConverter.ToShort(value);
				}
				
				return true;
			}
			
			case 263: {
				
				// 16 byte PIN block, 1 byte KSN length, KSN
				if(_rawData.length < 17) return false;
				
				_pinblockData = new byte[16];
				try {
					System.arraycopy(_rawData, 0, _pinblockData, 0, 16);
				} catch (Exception e) {
					return false;
				}
				
				// The KSN length sits right after the 16-byte PIN block and the KSN starts at byte
				// 17. A KSN that runs past the payload throws, and the outer catch returns false
				// after _pinblockData has already been set.
				short ksnLen = (short)_rawData[16];
				if(ksnLen > 0) {
					_ksnPINBlock = new byte[ksnLen];
					System.arraycopy(_rawData, 17, _ksnPINBlock, 0, ksnLen);
				}
				
				return true;
			}
			
			case 267: {
				
				// barcode: 2 byte length at [2~3], then barcode data
				if(_rawData.length < 4) return false;
				
				// Bytes 0 and 1 are not read. The barcode length is at bytes 2 to 3 and the data
				// starts at byte 4.
				byte[] len = new byte[2];
				len[0] = _rawData[2];
				len[1] = _rawData[3];
				int barcodeLength = KDCConverter.ToInt(len);
				// Example: a 10-byte payload allows a barcode length of up to 6. A larger or
				// non-positive length leaves _barcodeData null but still returns true.
				if(barcodeLength > 0 && barcodeLength <= _rawData.length - 4) {
					_barcodeData = new byte[barcodeLength];
					System.arraycopy(_rawData, 4, _barcodeData, 0, barcodeLength);
				}
				
				return true;
			}
			
			case 268: {
				
				// NFC: type, UID length, UID (up to 12 bytes), 2 byte data length at [14~15], data
				if(_rawData.length < 16) return false;
				
				_nfcType = (short)_rawData[0];
				// The UID field is 12 bytes wide, at bytes 2 to 13, whatever the UID length. That
				// is why the data length is always read at 14 to 15.
				int nfcUIDLength = _rawData[1];
				if(nfcUIDLength > 0 && nfcUIDLength <= 12) {
					byte[] temp = new byte[nfcUIDLength];
					System.arraycopy(_rawData, 2, temp, 0, nfcUIDLength);
					// _nfcUID and _nfcUIDReversed are fields of the KDCData base. The second one
					// holds the same UID bytes in reverse order, because Reverse changes temp in
					// place after the first conversion.
					_nfcUID = KDCConverter.ToHexString(temp);
					KDCConverter.Reverse(temp);
					_nfcUIDReversed = KDCConverter.ToHexString(temp);
				}
				
				byte[] len = new byte[2];
				len[0] = _rawData[14];
				len[1] = _rawData[15];
				int nfcDataLength = KDCConverter.ToInt(len);
				// The NFC data must be positive and fit inside the payload from byte 16. Otherwise
				// the NFC data fields keep their previous values.
				if(nfcDataLength > 0 && nfcDataLength <= _rawData.length - 16) {
					_nfcRawData = new byte[nfcDataLength];
					System.arraycopy(_rawData, 16, _nfcRawData, 0, nfcDataLength);
					_nfcData = KDCConverter.ToHexString(_nfcRawData);
				}
				
				return true;
			}
			
			case 269: {
				
				if(_rawData.length < 1) return false;
				
				_selectItemIdx = (short)_rawData[0];
				
				return true;
			}
			
			case 270: {
				
				// 1 byte length, entered value
				if(_rawData.length < 1) return false;
				
				// The length byte is read signed, so only 1 to 127 pass the positive test. The
				// value starts at byte 1.
				int dataLength = _rawData[0];
				if(dataLength > 0 && dataLength <= 255) {
					_valueEntered = new byte[dataLength];
					System.arraycopy(_rawData, 1, _valueEntered, 0, dataLength);
				}
				
				return true;
			}
			
			case 276: {
				
				// 16 byte PIN block, KSN length + KSN, 2 byte TLV length + TLVs,
				// then optional encryption spec, 2 byte length and encrypted data
				
				if(_rawData.length < 22) return false;
				
				// The 16-byte PIN block is copied unconditionally, and the 22-byte minimum
				// guarantees it is present.
				int offset = 0;
				
				_pinblockData = new byte[16];
				System.arraycopy(_rawData, offset, _pinblockData, 0, 16);
				
				offset += 16;
				
				// KSN length then KSN. A length of 0 leaves _ksnPINBlock null and puts the TLV
				// length at bytes 17 to 18.
				short ksnLen = (short)_rawData[offset++];	
				if(ksnLen > 0) {
					_ksnPINBlock = new byte[ksnLen];
					
					System.arraycopy(_rawData, offset, _ksnPINBlock, 0, ksnLen);
					offset += ksnLen;
				}
				
				byte[] len = new byte[2];
				len[0] = _rawData[offset++];
				len[1] = _rawData[offset++];
				short tlvTotalLength = KDCConverter.ToShort(len);
				
				if(tlvTotalLength > 0) {
					
					byte[] tlvData = new byte[tlvTotalLength];
					System.arraycopy(_rawData, offset, tlvData, 0, tlvTotalLength);
				
					// The tag list is built from a copy holding exactly the TLV bytes, and the
					// offset then moves past them to the optional trailer.
					_tagList = new KPOSEMVTagList(tlvData, tlvTotalLength);
				
					offset += tlvTotalLength;
				}
				
				// The trailer is read only if at least three bytes remain: spec, then a two-byte
				// size. For example, with offset 19 and length 22, the spec is at 19 and the size
				// at 20 to 21.
				if((_rawData.length - 2) > offset)
				{
					_encryptionSpec = _rawData[offset++];

					len = new byte[2];
					len[0] = _rawData[offset++];				
					len[1] = _rawData[offset++];			
					_encryptedDataSize = KDCConverter.ToInt(len);
					
					if(_encryptedDataSize > 0)
					{
						// The offset passed in points just past the size bytes.
						// ParseEncryptionData works on its own copy of the offset, and its return
						// value does not change this case's result.
						ParseEncryptionData(_rawData, offset, _encryptionSpec);
					}
				}
				
				return true;
			}
			
			case 277: {
				
				// 2 byte EMV result code
				if(_rawData.length < 2) return false;
				
				byte[] value = new byte[2];
				value[0] = _rawData[0];
				value[1] = _rawData[1];
				// The two bytes are passed to KDCConverter.ToShort in the order they arrive.
				_emvResultCode = KDCConverter.ToShort(value);
				
				return true;
			}
			
			case 278: {
				
				// 20 byte device serial number, 56 byte skipped, POS entry mode,
				// encryption spec, 2 byte encrypted data length, encrypted data
			
				if(_rawData.length < 80) return false;
				
				int offset = 0;
				
				//DeviceSerialNumber
				_deviceSerialNumber = new byte[20];
				System.arraycopy(_rawData, offset, _deviceSerialNumber, 0, 20);
				offset += 20;
				
				offset += 56;
				_posEntryMode = (short)(_rawData[offset++] & 0XFF);
				_encryptionSpec = (short)(_rawData[offset++] & 0XFF);		
				
				byte[] len = new byte[2];
				len[0] = _rawData[offset++];
				len[1] = _rawData[offset++];			
				_encryptedDataSize = KDCConverter.ToInt(len);
				
				if(_encryptedDataSize > 0)
				{
					ParseEncryptionData(_rawData, offset, _encryptionSpec);
				}
				
				return true;
			}
			
			// These three events share one layout. The 5-byte minimum is the case of an empty TLV
			// list: 2 length bytes, a spec byte and a 2-byte size.
			case 281:
			case 282:
			case 286: {
				
				// 2 byte TLV length + TLVs, encryption spec, 2 byte encrypted data length, encrypted data
				if(_rawData.length < 5) return false;
				
				int offset = 0;
				
				byte[] len = new byte[2];
				len[0] = _rawData[offset++];
				len[1] = _rawData[offset++];
				// With a TLV length of 0, the spec is at byte 2, the size at 3 to 4 and the
				// encrypted data from byte 5.
				short tlvTotalLength = KDCConverter.ToShort(len);
				if(tlvTotalLength > 0) {
					
					byte[] tlvData = new byte[tlvTotalLength];
					System.arraycopy(_rawData, offset, tlvData, 0, tlvTotalLength);
					_tagList = new KPOSEMVTagList(tlvData, tlvTotalLength);
					offset += tlvTotalLength;
				}
				
				_encryptionSpec = (short) (_rawData[offset++] & 0XFF);
				
				// The same two-byte array is reused for the size. This is safe because the TLV
				// length was already converted.
				len[0] = _rawData[offset++];
				len[1] = _rawData[offset++];	
				_encryptedDataSize = KDCConverter.ToInt(len);
				
				// Unlike events 276, 278, 284 and 285, here a failed decode of the encrypted block
				// makes ParseData return false.
				if(_encryptedDataSize > 0 && !ParseEncryptionData(_rawData, offset, _encryptionSpec))
				{
					return false;
				}
				
				return true;
			}
			
			case 283: {
				
				if(_rawData.length < 1) return false;
				
				int offset = 0;
				
				// The length byte is read signed. A value of 0x80 or above becomes negative, so
				// nothing is copied and the getter later returns null.
				_paypassUIRequestDataLength = (short)_rawData[offset++];
				if(_paypassUIRequestDataLength > 128) {
					return false;
				}
				
				if(_paypassUIRequestDataLength > 0) {
					System.arraycopy(_rawData, offset, _paypassUIRequestData, 0, _paypassUIRequestDataLength);
				}
				
				return true;
			}
			
			case 284: {
				
				// 8 bytes are the minimum with every length at zero: 1 outcome length, two pairs
				// of 2-byte lengths, a spec byte and a 2-byte size.
				if(_rawData.length < 8) return false;
				
				int offset = 0;
				
				_paypassOutcomeDataLength = (short)_rawData[offset++];
				if(_paypassOutcomeDataLength > 128) {
					return false;
				}
		
				if(_paypassOutcomeDataLength > 0) {
					System.arraycopy(_rawData, offset, _paypassOutcomeData, 0, _paypassOutcomeDataLength);
					offset += _paypassOutcomeDataLength;
				}
				
				byte[] len = new byte[2];	
				len[0] = _rawData[offset++];
				len[1] = _rawData[offset++];	
				// The data record length follows the outcome bytes directly, so its position
				// depends on the outcome length. For example, an outcome length of 5 puts it at
				// bytes 6 to 7.
				_paypassDataRecordLength = (short)KDCConverter.ToShort(len);
				if(_paypassDataRecordLength > 0) {

					byte[] tlvData = new byte[_paypassDataRecordLength];
					System.arraycopy(_rawData, offset, tlvData, 0, _paypassDataRecordLength);
					offset += _paypassDataRecordLength;
					
					_paypassDataRecord = new KPOSEMVTagList(tlvData, _paypassDataRecordLength);
				}
				
				len[0] = _rawData[offset++];
				len[1] = _rawData[offset++];	
				_paypassDiscretionaryDataLength = (short)KDCConverter.ToShort(len);
				if(_paypassDiscretionaryDataLength > 0) {

					byte[] tlvData = new byte[_paypassDiscretionaryDataLength];
					System.arraycopy(_rawData, offset, tlvData, 0, _paypassDiscretionaryDataLength);
					offset += _paypassDiscretionaryDataLength;
					
					_paypassDiscretionaryData = new KPOSEMVTagList(tlvData, _paypassDiscretionaryDataLength);
				}
				
				// After both tag lists, the usual encrypted trailer follows: spec, 2-byte size,
				// then the block.
				_encryptionSpec = (short) (_rawData[offset++] & 0XFF);

				len[0] = _rawData[offset++];
				len[1] = _rawData[offset++];	
				_encryptedDataSize = KDCConverter.ToInt(len);

				if(_encryptedDataSize > 0)
				{
					ParseEncryptionData(_rawData, offset, _encryptionSpec);
				}
				
				return true;
			}
			
			case 285: {
				/*
				 Transaction Result Code : 1 byte
				 EMV Data Length : 2 byte
				 EMV Data : EMV Data length
				 Encryption Specification : 1 byte
				 Encrypted Data Length : 2 byte
				 Encrypted Data
				*/
				
				if(_rawData.length < 6)  return false;

				int offset = 0;
				_paywaveTransactionResult = _rawData[offset++];

				byte[] len = new byte[2];
				len[0] = _rawData[offset++];
				len[1] = _rawData[offset++];
				short dataLen = KDCConverter.ToShort(len);
				if(dataLen > 0) {
					
					byte[] tlvData = new byte[dataLen];
					System.arraycopy(_rawData, offset, tlvData, 0, dataLen);
					offset += dataLen;
					
					_tagList = new KPOSEMVTagList(tlvData, dataLen);
				}
				
				_encryptionSpec = (short) (_rawData[offset++] & 0XFF);

				len[0] = _rawData[offset++];
				len[1] = _rawData[offset++];	
				_encryptedDataSize = KDCConverter.ToInt(len);

				if(_encryptedDataSize > 0)
				{
					ParseEncryptionData(_rawData, offset, _encryptionSpec);
				}
				
				return true;
			}
			
			case 293: {
				
				if(_rawData.length < 1) return false;
				
				_keyPressed = (char)_rawData[0];
				
				return true;
			}
			
			case 294: {
				
				if(_rawData.length < 1) return false;
				
				_batteryStatus = (short) _rawData[0];
				
				return true;
			}
			
			case 295: {
				
				// The layout is fixed at 3 + 30 + 16 + 2 + 132 = 183 bytes and is not
				// length-checked first. A shorter payload throws in a copy, and the outer catch
				// returns false.
				int offset = 0;
				// issuer code 3 bytes
				byte[] issuerCode = new byte[3];
				System.arraycopy(_rawData, offset, issuerCode, 0, 3);
				offset += 3;
				
				// track 3 data 30 bytes
				byte[] track3Data = new byte[30];
				System.arraycopy(_rawData, offset, track3Data, 0, 30);
				offset += 30;
				
				// card serial number 16 bytes
				byte[] cardSerialNumber = new byte[16];
				System.arraycopy(_rawData, offset, cardSerialNumber, 0, 16);
				offset += 16;
				
				// bypass pin 2 bytes
				byte[] bypassPIN = new byte[2];
				System.arraycopy(_rawData, offset, bypassPIN, 0, 2);
				offset += 2;
				
				// encrypted data 132 bytes
				byte[] encryptedData = new byte[132];
				System.arraycopy(_rawData, offset, encryptedData, 0, 132);
				
				_icCashCard = new KPOSICCashCard(issuerCode, track3Data, cardSerialNumber, bypassPIN, encryptedData);
				
				return true;
			}
			
			case 296: {
				
				// 3 bytes are the count plus the smallest entry: an index byte and a zero label
				// length.
				if(_rawData.length < 3) return false;
				
				int offset = 0;
				_numberOfAccounts = (short)_rawData[offset++];
				
				if(_numberOfAccounts > 0) {
					
					_icCashAccounts = new KPOSICCashAccount[_numberOfAccounts];
					
					for(int i=0; i<_numberOfAccounts; i++) {
						
						// Each account is an index byte, a label length byte and the label. A zero
						// length gives that account a null label.
						short appIndex = (short)_rawData[offset++];
						
						short labelLength = (short)_rawData[offset++];
						
						byte[] label = null;
						if(labelLength > 0) {
							label = new byte[labelLength];
							System.arraycopy(_rawData, offset, label, 0, labelLength);
							offset += labelLength;
						}
						
						_icCashAccounts[i] = new KPOSICCashAccount(appIndex, label);
					}
				}
				
				return true;
			}
			
			// Event codes not listed above, including 0 from a message that was too short, are
			// rejected.
			default:
				return false;
			}
			
		} catch (Exception e) {
			
			// Catches index overruns, a null _rawData and negative array sizes from signed
			// lengths. The trace is printed and the event is reported as not parsed.
			e.printStackTrace();
			return false;
		}
	}

	// Parses the encrypted card data block of the given encryption specification
	private boolean ParseEncryptionData(byte[] buffer, int offset, int encryptionSpec)
	{
		// Dispatches on the spec byte the caller already read. The offset is a local copy, so the
		// caller's position does not move.
		switch (encryptionSpec)
		{
			case 1: //Spec 1 Data Format
			{
				try
				{
					// The spec 1 header has 14 one-byte fields and a 20-byte KSN, so the variable
					// data starts at offset + 34.
					_encryptionType = (short) (buffer[offset++] & 0XFF);
		
					_unencryptedTrack1Length = (short) (buffer[offset++] & 0XFF);
					_unencryptedTrack2Length = (short) (buffer[offset++] & 0XFF);
					_unencryptedTrack3Length = (short) (buffer[offset++] & 0XFF);
					_unencryptedPANLength = (short) (buffer[offset++] & 0XFF);
		
					_encryptedTrack1Length = (short) (buffer[offset++] & 0XFF);
					_encryptedTrack2Length = (short) (buffer[offset++] & 0XFF);
					_encryptedTrack3Length = (short) (buffer[offset++] & 0XFF);
					_encryptedPANLength = (short) (buffer[offset++] & 0XFF);
		
					_digestType			= (short) (buffer[offset++] & 0XFF);
					_track1DigestLength = (short) (buffer[offset++] & 0XFF);
					_track2DigestLength = (short) (buffer[offset++] & 0XFF);
					_track3DigestLength = (short) (buffer[offset++] & 0XFF);
					_panDigestLength = (short) (buffer[offset++] & 0XFF);
		
					_ksnCardData = new byte[20];
					System.arraycopy(buffer, offset, _ksnCardData, 0, 20);
					offset += 20;
					
					// The blocks follow each other without gaps, in the order track 1, 2, 3, PAN,
					// then the four digests. For example, lengths of 40, 24, 0 and 16 put the PAN
					// at +98 to +113 and the first digest at +114.
					if(_encryptedTrack1Length > 0) {
						System.arraycopy(buffer, offset, _encryptedTrack1Data, 0, _encryptedTrack1Length);
						offset += _encryptedTrack1Length;							
					}
					
					if(_encryptedTrack2Length > 0) {
						System.arraycopy(buffer, offset, _encryptedTrack2Data, 0, _encryptedTrack2Length);
						offset += _encryptedTrack2Length;							
					}
					
					if(_encryptedTrack3Length > 0) {
						System.arraycopy(buffer, offset, _encryptedTrack3Data, 0, _encryptedTrack3Length);
						offset += _encryptedTrack3Length;							
					}
					
					if(_encryptedPANLength > 0) {
						System.arraycopy(buffer, offset, _encryptedPANData, 0, _encryptedPANLength);
						offset += _encryptedPANLength;							
					}

					// A digest longer than its 128-byte buffer makes the copy throw, and the catch
					// below turns that into false.
					if(_track1DigestLength > 0) {
						System.arraycopy(buffer, offset, _track1Digest, 0, _track1DigestLength);
						offset += _track1DigestLength;							
					}
					
					if(_track2DigestLength > 0) {
						System.arraycopy(buffer, offset, _track2Digest, 0, _track2DigestLength);
						offset += _track2DigestLength;							
					}
					
					if(_track3DigestLength > 0) {
						System.arraycopy(buffer, offset, _track3Digest, 0, _track3DigestLength);
						offset += _track3DigestLength;							
					}
					
					if(_panDigestLength > 0) {
						System.arraycopy(buffer, offset, _panDigest, 0, _panDigestLength);
						offset += _panDigestLength;							
					}
					
					return true;
				} catch(Exception e)
				{
					e.printStackTrace();
					return false;
				}
			}
		
			case 2: //Spec 2 Data Format
			{
				try
				{
					// 41 byte header, 32 byte encoded PAN, 2 byte card data length,
					// VAN count, then per VAN 4 skipped bytes and 96 bytes of card data
					offset += 41;
			
					// The encoded PAN is read from offset + 41 to offset + 72 into a fixed 32-byte
					// buffer.
					System.arraycopy(buffer, offset, _SSG_encodedPanData, 0,  32);
					offset += 32;
					
					byte[] len = new byte[2];
					len[0] = _rawData[offset++];
					len[1] = _rawData[offset++];			
					short cardDataVanLength = KDCConverter.ToShort(len);
					if(cardDataVanLength > 0) {
			
						// The VAN count is an unsigned byte, read only when the length before it
						// is positive.
						short vanNumber = (short) (buffer[offset++] & 0XFF);
						if(vanNumber > 0) {
					
							_cardDataEncSpec2List = new KPOSCardDataEncSpec2[vanNumber];
							
							// The same 96-byte array is refilled for every entry before it is
							// handed to that entry's ParseData.
							byte[] cardDataBuffer = new byte[96];
							for(int i=0; i<vanNumber; i++) {
								
								// Each entry skips 4 bytes and then takes 96. For example, the
								// first entry's data runs from offset + 80 to + 175 and the second
								// from + 180 to + 275.
								offset += 4;
								
								System.arraycopy(buffer, offset, cardDataBuffer, 0, 96);
								offset += 96;
								
								_cardDataEncSpec2List[i] = new KPOSCardDataEncSpec2();
								// The first entry that fails stops the loop. Later slots stay
								// null, which GetSpec2VANCodeList and
								// GetSpec2EncryptedCardDataBytes tolerate.
								if(!_cardDataEncSpec2List[i].ParseData(cardDataBuffer)) return false;
							}	
						}
					}
					
					return true;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return false;
				}
			}
			
			default:
				// Specs other than 1 and 2 read nothing and report false.
				return false;
		}
	}


	public byte[] GetBarcodeBytes()
	{
		// Returns the internal array itself, so changes made by the caller reach this object.
		return _barcodeData;
	}
	
	public byte[] GetPinBlockBytes()
	{
		return _pinblockData;
	}
	
	/**
	 * byte []ksnCardData
	 * @return String ksn
	 */
	public String GetCardDataKSN()
	{
		// Returns null when no KSN was parsed or when its first byte is 0. Otherwise all 20 bytes
		// are decoded with the platform default charset.
		if(_ksnCardData != null && _ksnCardData[0] != 0)
			return new String(_ksnCardData);	//20byte
		else return null;
	}


	/**
	 * byte []ksnPINBlock
	 * @return String ksn
	 */
	public String GetPinBlockKSN()
	{
		// Same rule for the PIN block KSN, whose length came from the payload.
		if(_ksnPINBlock != null && _ksnPINBlock[0] != 0)
			return new String(_ksnPINBlock);
		else return null;
	}

	public String GetTrack1()
	{ 		
		// Converts the whole 256-byte buffer, so the zero bytes after the track stay in the
		// String. The null check matters only after a parcel round trip.
		if(_track1Data != null)
			return new String(_track1Data); 
		else return null;
	}

	public String GetTrack2()
	{
		if(_track2Data != null)
			return new String(_track2Data); 
		else return null;
	}

	public String GetTrack3()
	{
		if(_track3Data != null)
			return new String(_track3Data); 
		else return null;		
	}		
	
	public short GetEncryptionSpec()
	{
		return _encryptionSpec;
	}
	public int GetEncryptedDataSize()
	{
		return _encryptedDataSize;
	}
	public short GetEncryptionType()
	{
		return _encryptionType;
	}
	
    public String GetDeviceSerialNumber()
    {
    	// All 20 serial bytes are decoded with the platform default charset.
    	if(_deviceSerialNumber != null) return new String(_deviceSerialNumber);
    	else return null;
    }
    public short GetUnencryptedTrack1Length()
    {
    	return _unencryptedTrack1Length;
    }
    public short GetUnencryptedTrack2Length()
    {
    	return _unencryptedTrack2Length;
    }
    public short GetUnencryptedTrack3Length()
    {
    	return _unencryptedTrack3Length;
    }
    
    public String GetMaskedTrack1()
    {
    	// ParseEncryptionData always stores 0 to 255 here, so after parsing this returns the whole
    	// masked buffer.
    	if(_unencryptedTrack1Length >= 0) {
			return new String(_maskedTrack1Data);
    	}
		else return null;
    }
    public String GetMaskedTrack2()
    {
    	if(_unencryptedTrack2Length >= 0) {
			return new String(_maskedTrack2Data);
    	}
		else return null;
    	
    }
    public String GetMaskedTrack3()
    {
    	if(_unencryptedTrack3Length >= 0) {
			return new String(_maskedTrack3Data);
    	}
		else return null;
    }
    
    public short GetEncryptedTrack1Length()
    {
    	return _encryptedTrack1Length;
    }
    
    public short GetEncryptedTrack2Length()
    {
    	return _encryptedTrack2Length;
    }
    
    public short GetEncryptedTrack3Length()
    {
    	return _encryptedTrack3Length;
    }
    
	public byte [] GetEncryptedTrack1Bytes()
	{
    	// Copies only the valid prefix. A length of 0 gives an empty array, not null.
    	if(_encryptedTrack1Length >= 0) {

			byte[] tmpBytes = new byte[_encryptedTrack1Length];
    		System.arraycopy(_encryptedTrack1Data, 0, tmpBytes, 0, _encryptedTrack1Length);
    		return tmpBytes;
    	}
    	else return null;
	}
	
	public byte [] GetEncryptedTrack2Bytes()
	{
    	if(_encryptedTrack2Length >= 0) {

			byte[] tmpBytes = new byte[_encryptedTrack2Length];
    		System.arraycopy(_encryptedTrack2Data, 0, tmpBytes, 0, _encryptedTrack2Length);
    		return tmpBytes;
    	}
    	else return null;
		
	}
	
	public byte [] GetEncryptedTrack3Bytes()
	{
    	if(_encryptedTrack3Length >= 0) {

			byte[] tmpBytes = new byte[_encryptedTrack3Length];
    		System.arraycopy(_encryptedTrack3Data, 0, tmpBytes, 0, _encryptedTrack3Length);
    		return tmpBytes;
    	}
    	else return null;
	}
	 
	public short GetDigestType()
	{
		return _digestType;
	}
	
	public short GetTrack1DigestLength()
	{
		return _track1DigestLength;
	}
	
	public short GetTrack2DigestLength()
	{
		return _track2DigestLength;
	}
	
	public short GetTrack3DigestLength()
	{
		return _track3DigestLength;
	}
	
	public byte [] GetTrack1DigestBytes()
	{
    	// After a successful spec 1 parse the length is at most 128, so the copy stays inside the
    	// digest buffer.
    	if(_track1DigestLength >= 0) {

			byte[] tmpBytes = new byte[_track1DigestLength];
    		System.arraycopy(_track1Digest, 0, tmpBytes, 0, _track1DigestLength);
    		return tmpBytes;
    	}
    	else return null;
	}
	
	public byte [] GetTrack2DigestBytes()
	{
    	if(_track2DigestLength >= 0) {

			byte[] tmpBytes = new byte[_track2DigestLength];
    		System.arraycopy(_track2Digest, 0, tmpBytes, 0, _track2DigestLength);
    		return tmpBytes;
    	}
    	else return null;
	}
	
	public byte [] GetTrack3DigestBytes()
	{
    	if(_track3DigestLength >= 0) {

			byte[] tmpBytes = new byte[_track3DigestLength];
    		System.arraycopy(_track3Digest, 0, tmpBytes, 0, _track3DigestLength);
    		return tmpBytes;
    	}
    	else return null;
	}	
	
	public short GetCommandCode()
    {
    	return _commandCode;
    }
    	
    public short GetEventCode()
    {
    	return _eventCode;
    }

    
	public boolean IsAutoAppSelection() { 
		return _isAutoAppSelection; 
	}
	
	public short GetNumberOfAIDs()	{
		return _numberOfAIDs; 
	}
	
	public KPOSEMVApplication [] GetEMVApplicationList()	{
		// Returns the internal array. It is null when event 260 listed no applications.
		return _emvApps; 
		}
	//Tag List
	public KPOSEMVTagList GetEMVTagList()	{
		return _tagList; 
	}
	
	public short GetEMVResultCode()	{
		return _emvResultCode; 
	}
	
	public String GetValueEntered()  { 		
		// Decoded with the platform default charset. It is null when no length from 1 to 127 was
		// received.
		if(_valueEntered != null) 
			return new String(_valueEntered); 
		else return null;
    }
	
	//error
	public short GetErrorCode() {
		return _errorCode;
	}
	
	public short GetEMVFallbackType() {

		return _emvFallbackType;
	}
	
	public short GetKTCEMVFallbackType() {

		// Maps the device fallback type to another numbering. For example, 1 gives 5 and 3 gives
		// 2. The -1 default and any unknown value give 0.
		switch(_emvFallbackType)
		{
			case 1 :
				return 5;
			case 2 :
				return 1;
			case 3 :
				return 2;
			case 4 :
				return 3;
			case 5 :
				return 4;
			default:
				return 0;
		}

    }
	
	public short GetBatteryStatus() {
		return _batteryStatus;
	}
	
	public short GetPOSEntryMode() {
		// 144 unless event 259 or 278 supplied a mode byte.
		return _posEntryMode; 
  	}

	public short GetUnencryptedPANLength() {
		return _unencryptedPANLength;
	}
	
	public short GetEncryptedPANLength() {
		return _encryptedPANLength;
	}	
	
	public byte [] GetEncryptedPANBytes() {
    	// Same prefix copy as the track getters. It is empty when no PAN block was present.
    	if(_encryptedPANLength >= 0) {

			byte[] tmpBytes = new byte[_encryptedPANLength];
    		System.arraycopy(_encryptedPANData, 0, tmpBytes, 0, _encryptedPANLength);
    		return tmpBytes;
    	}
    	else return null;
	}
	
	public short GetPANDigestLength() {
		return _panDigestLength;
	}
	
	public byte [] GetPANDigestBytes() {
    	if(_panDigestLength >= 0) {

			byte[] tmpBytes = new byte[_panDigestLength];
    		System.arraycopy(_panDigest, 0, tmpBytes, 0, _panDigestLength);
    		return tmpBytes;
    	}
    	else return null;
	}
	
	public char GetPressedKey() {
		return _keyPressed;
	}
	
	public byte[] GetSpec2EncodedPANBytes() {
		
		// Always the internal 32-byte buffer, all zeros when no spec 2 data was parsed.
		return _SSG_encodedPanData;
	}
	
	public String[] GetSpec2VANCodeList() {
		
		// Returns null for a missing or empty list. A null slot left by a failed entry gives a
		// null string at the same index.
		if(_cardDataEncSpec2List != null && _cardDataEncSpec2List.length != 0) {
		
			String[] vanCodeList = new String[_cardDataEncSpec2List.length];
			for(int i = 0; i<_cardDataEncSpec2List.length; i++) {
				
				if(_cardDataEncSpec2List[i] != null) {
					vanCodeList[i] = new String(_cardDataEncSpec2List[i].GetVANCode());
				}
			}
			
			return vanCodeList;
		}
		else return null;
	}
	
	public byte[] GetSpec2EncryptedCardDataBytes(String vanCode)  {
		
		if(_cardDataEncSpec2List != null && vanCode != null) {
			
			for(int i = 0; i<_cardDataEncSpec2List.length; i++) {
				
				// The match ignores case and the first matching entry wins. Null slots are
				// skipped, and null is returned when nothing matches or vanCode is null.
				if(_cardDataEncSpec2List[i] != null && _cardDataEncSpec2List[i].GetVANCode().equalsIgnoreCase(vanCode)) {
					
					return _cardDataEncSpec2List[i].GetCardDataBytes();
				}
			}
			
			return null;
		}
		else return null;			
	}
	
	public KPOSICCashCard GetICCashCardData() {
		return _icCashCard;
	}
	
	public short GetNumberOfICCashAccounts() {
		return _numberOfAccounts;
	}
	
	public KPOSICCashAccount[] GetICCashCardAccountList() {
		return _icCashAccounts;
	}
	
	public short GetPaypassUIRequestDataLength() {
		return _paypassUIRequestDataLength; 
	}
	
	public byte[] GetPaypassUIRequestDataBytes() {
		
    	if(_paypassUIRequestDataLength >= 0) {
    	
		   	// The copy is guarded because after a parcel round trip the length and the buffer come
		   	// from separate Bundle entries. A mismatch gives null instead of an exception.
		   	try {
		   		
				byte[] tmpBytes = new byte[_paypassUIRequestDataLength];
				System.arraycopy(_paypassUIRequestData, 0, tmpBytes, 0, _paypassUIRequestDataLength);
				return tmpBytes;
		   	} catch (Exception e) {
				return null;
			}
    	}
		else return null;		
	}
	
	public byte[] GetPaypassOutcomeParameterSetBytes() {
		
    	if(_paypassOutcomeDataLength >= 0) {
    	
		   	try {
		   		
				byte[] tmpBytes = new byte[_paypassOutcomeDataLength];
				System.arraycopy(_paypassOutcomeData, 0, tmpBytes, 0, _paypassOutcomeDataLength);
				return tmpBytes;
		   	} catch (Exception e) {
				return null;
			}
    	}
		else return null;		
	}
	
	public KPOSEMVTagList GetPaypassDataRecordEMVTagList() {
		return _paypassDataRecord;
	}
	
	public KPOSEMVTagList GetPaypassDiscretionaryDataEMVTagList() {
		return _paypassDiscretionaryData;
	}

	public short GetPaywaveTransactionResult() {
		return _paywaveTransactionResult;
	}

	public short GetSelectedItemIndex() {
		return _selectItemIdx;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The base class state is written first. CTOR-1 reads it back in the same order before the
		// Bundle.
		super.writeToParcel(dest, flags);
		
		// Each field is stored under its own name as key. A new field needs a matching put here
		// and a get in readFromParcel, or it is lost in the round trip.
		Bundle b = new Bundle();
		b.putShort("_commandCode", _commandCode);
		b.putShort("_eventCode", _eventCode);
		b.putByteArray("_eventData", _eventData);
		b.putByteArray("_barcodeData", _barcodeData);
		b.putShort("_nfcType", _nfcType);
		b.putByteArray("_track1Data", _track1Data);
		b.putByteArray("_track2Data", _track2Data);
		b.putByteArray("_track3Data", _track3Data);
		b.putByteArray("_pinblockData", _pinblockData);
		b.putByteArray("_ksnPINBlock", _ksnPINBlock);
		b.putShort("_errorCode", _errorCode);
		b.putByteArray("_deviceSerialNumber", _deviceSerialNumber);
		b.putShort("_encryptionSpec", _encryptionSpec);
		b.putShort("_encryptionType", _encryptionType);
		b.putInt("_encryptedDataSize", _encryptedDataSize);
		b.putByteArray("_ksnCardData", _ksnCardData);
		b.putShort("_unencryptedTrack1Length", _unencryptedTrack1Length);
		b.putShort("_unencryptedTrack2Length", _unencryptedTrack2Length);
		b.putShort("_unencryptedTrack3Length", _unencryptedTrack3Length);
		b.putShort("_unencryptedPANLength", _unencryptedPANLength);
		b.putByteArray("_maskedTrack1Data", _maskedTrack1Data);
		b.putByteArray("_maskedTrack2Data", _maskedTrack2Data);
		b.putByteArray("_maskedTrack3Data", _maskedTrack3Data);
		b.putShort("_encryptedTrack1Length", _encryptedTrack1Length);
		b.putShort("_encryptedTrack2Length", _encryptedTrack2Length);
		b.putShort("_encryptedTrack3Length", _encryptedTrack3Length);
		b.putShort("_encryptedPANLength", _encryptedPANLength);
		b.putByteArray("_encryptedTrack1Data", _encryptedTrack1Data);
		b.putByteArray("_encryptedTrack2Data", _encryptedTrack2Data);
		b.putByteArray("_encryptedTrack3Data", _encryptedTrack3Data);
		b.putByteArray("_encryptedPANData", _encryptedPANData);
		b.putShort("_digestType", _digestType);
		b.putShort("_track1DigestLength", _track1DigestLength);
		b.putShort("_track2DigestLength", _track2DigestLength);
		b.putShort("_track3DigestLength", _track3DigestLength);
		b.putShort("_panDigestLength", _panDigestLength);
		b.putByteArray("_track1Digest", _track1Digest);
		b.putByteArray("_track2Digest", _track2Digest);
		b.putByteArray("_track3Digest", _track3Digest);
		b.putByteArray("_panDigest", _panDigest);
		b.putShort("_posEntryMode", _posEntryMode);
		b.putByteArray("_valueEntered", _valueEntered);
		b.putBoolean("_isAutoAppSelection", _isAutoAppSelection);
		b.putShort("_numberOfAIDs", _numberOfAIDs);
		b.putParcelableArray("_emvApps", _emvApps);
		b.putParcelable("_tagList", _tagList);
		b.putShort("_emvResultCode", _emvResultCode);
		b.putShort("_emvFallbackType", _emvFallbackType);
		b.putChar("_keyPressed", _keyPressed);
		b.putShort("_batteryStatus", _batteryStatus);
		b.putShort("_paypassUIRequestDataLength", _paypassUIRequestDataLength);
		b.putByteArray("_paypassUIRequestData", _paypassUIRequestData);
		b.putShort("_paypassOutcomeDataLength", _paypassOutcomeDataLength);
		b.putByteArray("_paypassOutcomeData", _paypassOutcomeData);
		b.putShort("_paypassDataRecordLength", _paypassDataRecordLength);
		b.putParcelable("_paypassDataRecord", _paypassDataRecord);
		b.putShort("_paypassDiscretionaryDataLength", _paypassDiscretionaryDataLength);
		b.putParcelable("_paypassDiscretionaryData", _paypassDiscretionaryData);
		b.putShort("_paywaveTransactionResult", _paywaveTransactionResult);
		b.putByteArray("_SSG_encodedPanData", _SSG_encodedPanData);
		b.putParcelableArray("_cardDataEncSpec2List", _cardDataEncSpec2List);
		b.putShort("_numberOfAccounts", _numberOfAccounts);
		b.putParcelableArray("_icCashAccounts", _icCashAccounts);
		b.putParcelable("_icCashCard", _icCashCard);
		b.putShort("_selectItemIdx", _selectItemIdx);
		
		dest.writeBundle(b);
	}

	private void readFromParcel(Parcel in) {
		
		// The class loader is needed so the Bundle can rebuild the KPOSEMVApplication,
		// KPOSEMVTagList and other custom Parcelable entries.
		Bundle b = in.readBundle(this.getClass().getClassLoader());
		
		_commandCode = b.getShort("_commandCode");
		_eventCode = b.getShort("_eventCode");
		_eventData = b.getByteArray("_eventData");
		_barcodeData = b.getByteArray("_barcodeData");
		_nfcType = b.getShort("_nfcType");
		_track1Data = b.getByteArray("_track1Data");
		_track2Data = b.getByteArray("_track2Data");
		_track3Data = b.getByteArray("_track3Data");
		_pinblockData = b.getByteArray("_pinblockData");
		_ksnPINBlock = b.getByteArray("_ksnPINBlock");
		_errorCode = b.getShort("_errorCode");
		_deviceSerialNumber = b.getByteArray("_deviceSerialNumber");
		_encryptionSpec = b.getShort("_encryptionSpec");
		_encryptionType = b.getShort("_encryptionType");
		_encryptedDataSize = b.getInt("_encryptedDataSize");
		_ksnCardData = b.getByteArray("_ksnCardData");
		_unencryptedTrack1Length = b.getShort("_unencryptedTrack1Length");
		_unencryptedTrack2Length = b.getShort("_unencryptedTrack2Length");
		_unencryptedTrack3Length = b.getShort("_unencryptedTrack3Length");
		_unencryptedPANLength = b.getShort("_unencryptedPANLength");
		_maskedTrack1Data = b.getByteArray("_maskedTrack1Data");
		_maskedTrack2Data = b.getByteArray("_maskedTrack2Data");
		_maskedTrack3Data = b.getByteArray("_maskedTrack3Data");
		_encryptedTrack1Length = b.getShort("_encryptedTrack1Length");
		_encryptedTrack2Length = b.getShort("_encryptedTrack2Length");
		_encryptedTrack3Length = b.getShort("_encryptedTrack3Length");
		_encryptedPANLength = b.getShort("_encryptedPANLength");
		_encryptedTrack1Data = b.getByteArray("_encryptedTrack1Data");
		_encryptedTrack2Data = b.getByteArray("_encryptedTrack2Data");
		_encryptedTrack3Data = b.getByteArray("_encryptedTrack3Data");
		_encryptedPANData = b.getByteArray("_encryptedPANData");
		_digestType = b.getShort("_digestType");
		_track1DigestLength = b.getShort("_track1DigestLength");
		_track2DigestLength = b.getShort("_track2DigestLength");
		_track3DigestLength = b.getShort("_track3DigestLength");
		_panDigestLength = b.getShort("_panDigestLength");
		_track1Digest = b.getByteArray("_track1Digest");
		_track2Digest = b.getByteArray("_track2Digest");
		_track3Digest = b.getByteArray("_track3Digest");
		_panDigest = b.getByteArray("_panDigest");
		_posEntryMode = b.getShort("_posEntryMode");
		_valueEntered = b.getByteArray("_valueEntered");
		_isAutoAppSelection = b.getBoolean("_isAutoAppSelection");
		_numberOfAIDs = b.getShort("_numberOfAIDs");
		// getParcelableArray returns a Parcelable[] that cannot be cast to the element type
		// directly, so toTypedArray copies it into a typed array.
		_emvApps = toTypedArray(b.getParcelableArray("_emvApps"), KPOSEMVApplication[].class);
		_tagList = (KPOSEMVTagList) b.getParcelable("_tagList");
		_emvResultCode = b.getShort("_emvResultCode");
		_emvFallbackType = b.getShort("_emvFallbackType");
		_keyPressed = b.getChar("_keyPressed");
		_batteryStatus = b.getShort("_batteryStatus");
		_paypassUIRequestDataLength = b.getShort("_paypassUIRequestDataLength");
		_paypassUIRequestData = b.getByteArray("_paypassUIRequestData");
		_paypassOutcomeDataLength = b.getShort("_paypassOutcomeDataLength");
		_paypassOutcomeData = b.getByteArray("_paypassOutcomeData");
		_paypassDataRecordLength = b.getShort("_paypassDataRecordLength");
		_paypassDataRecord = (KPOSEMVTagList) b.getParcelable("_paypassDataRecord");
		_paypassDiscretionaryDataLength = b.getShort("_paypassDiscretionaryDataLength");
		_paypassDiscretionaryData = (KPOSEMVTagList) b.getParcelable("_paypassDiscretionaryData");
		_paywaveTransactionResult = b.getShort("_paywaveTransactionResult");
		_SSG_encodedPanData = b.getByteArray("_SSG_encodedPanData");
		_cardDataEncSpec2List = toTypedArray(b.getParcelableArray("_cardDataEncSpec2List"), KPOSCardDataEncSpec2[].class);
		_numberOfAccounts = b.getShort("_numberOfAccounts");
		_icCashAccounts = toTypedArray(b.getParcelableArray("_icCashAccounts"), KPOSICCashAccount[].class);
		_icCashCard = (KPOSICCashCard) b.getParcelable("_icCashCard");
		_selectItemIdx = b.getShort("_selectItemIdx");
	}

	private static <T> T[] toTypedArray(Parcelable[] src, Class<? extends T[]> type) {
		// A null source stays null. Arrays.copyOf creates an array of the requested component type
		// and throws ArrayStoreException if an element has a different type.
		return src == null ? null : Arrays.copyOf(src, src.length, type);
	}

	/**
	 * The Android Parcelable framework looks up this static field to rebuild objects.
	 * createFromParcel goes through CTOR-1, so the base class and the Bundle are read in
	 * writeToParcel order.
	 */
	public static final Parcelable.Creator<KPOSData> CREATOR = new Parcelable.Creator<KPOSData>() {
		
		@Override
		public KPOSData createFromParcel(Parcel in) {
			
			return new KPOSData(in);
		}

		@Override
		public KPOSData[] newArray(int size) {
			
			return new KPOSData[size];
		}
	};
}
