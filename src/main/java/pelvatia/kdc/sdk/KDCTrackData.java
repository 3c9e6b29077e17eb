/*
 * Splits one card-reader frame into per-track masked, encrypted and hashed blocks plus a 10-byte
 * KSN. The constructor drops any bytes before the first STX (0x02), then ParseData reads the frame
 * header. Which layout it follows depends on the card-type byte: one with the top bit set,
 * ISO_ABA, or RAW_MODE. ParseData moves the _postion cursor forward through _hexData as each block
 * is consumed. The getters then hand out the arrays it filled.
 */
package pelvatia.kdc.sdk;

/**
* Used to parse out the incoming track data from the KDC Device
*/
class KDCTrackData {
	@SuppressWarnings("unused")
	private static final String TAG = "KDCTrackData";
	
	/**
	 * Single-bit masks, lowest bit first; they test the track-masked flag byte and the
	 * KSN-indicator byte one flag at a time.
	 */
	private static final byte _bit1 = (byte)0x01;
	private static final byte _bit2 = (byte)0x02;
	private static final byte _bit3 = (byte)0x04;
	private static final byte _bit4 = (byte)0x08;
	private static final byte _bit5 = (byte)0x10;
	private static final byte _bit6 = (byte)0x20;
	private static final byte _bit7 = (byte)0x40;
	private static final byte _bit8 = (byte)0x80;

	private static final byte AAMVA    = (byte)0x01;
	private static final byte OTHERS   = (byte)0x03;
	private static final byte ENHANCED_MODE = (byte)0x80;
	private static final byte ISO_ABA		  = (byte)0x00;
	private static final byte RAW_MODE	  	  = (byte)0x04;

	/**
	 * Track lengths as read from the header (0 to 255); the matching ...8 fields hold the same
	 * values rounded up to a multiple of 8.
	 */
	private int _track1Length;
	private int _track2Length;
	private int _track3Length;
    private int _track1Length8 = 0;
    private int _track2Length8 = 0;
	/**
	 * Rounded length of tracks 1 and 2 taken together, used where both tracks share one encrypted
	 * block.
	 */
	private int _track12Length8 = 0;
	private int _track3Length8 = 0;
	
	/**
	 * Read cursor into _hexData; each block read advances it by that block's length.
	 */
	private int _postion;
	
	private String _hexString = null;
	private byte[] _hexData = null;
	private byte[] _rawData = null;
	private byte[] _track1Masked = null;
	private byte[] _track2Masked = null;
	private byte[] _track3Masked = null;
	private byte[] _track1Encrypted = null;
	private byte[] _track2Encrypted = null;
	private byte[] _track3Encrypted = null;

	/**
	 * These arrays are allocated up front, so their getters never return null; when the frame
	 * carries no hash or KSN they stay all zero.
	 */
	private byte[] _track1Hashed = new byte[20];
	private byte[] _track2Hashed = new byte[20];
	private byte[] _track3Hashed = new byte[20];
	private byte[] _ksn = new byte[10];
	
	private byte _cardType = 0x00;
	private byte _trackDataBits = 0x00;
	private byte _trackMasked = 0x00;
	private byte _ksnIndicator = 0x00;
	
	/**
	 * @param hexString
     *      the hex string to parse
     */
	public KDCTrackData(String hexString) {
		// Turns the hex text into bytes and runs the same STX search and parse as the byte-array
		// constructor.
		this(KDCConverter.HexString2HexBytes(hexString));
	}

	/**
	 * @param rawData
     *      the raw data to parse, starting from the first STX byte
     */
	public KDCTrackData(byte[] rawData)
	{
		_rawData = rawData;

        // Looks for the first STX byte; for input {0x1B, 0x02, ...} STX_pos ends at 1, so the
        // leading 0x1B is dropped.
        int STX_pos = 0;
        while(STX_pos < _rawData.length)
        {
            if (_rawData[STX_pos] == (byte)0x02)
            {
                break;
            }

            STX_pos++;
        }
        // When no 0x02 byte exists, _hexData stays null and ParseData fails, which surfaces as the
        // IllegalArgumentException below.
        if(STX_pos < _rawData.length)
        {
            int msrDataLen = _rawData.length - STX_pos;
            _hexData = new byte[msrDataLen];
            System.arraycopy(_rawData, STX_pos, _hexData, 0, msrDataLen);
        }

		_hexString = KDCConverter.ToHexString(_hexData);
		
		// Any exception from a short or malformed frame is passed to the caller as an
		// IllegalArgumentException.
		try
		{
			ParseData();
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException("Malformed track data", ex);
		}
	}
	
	/**
	 * Header offsets are relative to the STX: byte 3 is the card type, byte 4 the track bits, and
	 * bytes 5 to 7 the track 1, 2 and 3 lengths. Any read past the end of the frame throws
	 * ArrayIndexOutOfBoundsException, which the constructor wraps.
	 */
	private void ParseData()
	{
        {
            _cardType = _hexData[3];
            _trackDataBits = _hexData[4];
            // Lengths are rounded up to a multiple of 8 for the encrypted blocks
            _track1Length = (int) _hexData[5] & 0x000000FF;
	    // For example, a length of 37 gives 37 % 8 = 5, so 37 + 3 = 40; a length of 16 stays 16.
	    _track1Length8 = (_track1Length % 8 != 0) ? _track1Length + (8 - ((_track1Length) % 8)) : _track1Length;
            _track2Length = (int) _hexData[6] & 0x000000FF;
	    _track2Length8 = (_track2Length % 8 != 0) ? _track2Length + (8 - ((_track2Length) % 8)) : _track2Length;
	    // The raw lengths are summed before rounding, so tracks of 37 and 20 give 57, which rounds
	    // to 64, not 40 + 24 = 64 by chance; 30 and 20 give 56, against 32 + 24.
	    _track12Length8 = _track1Length + _track2Length;
	    _track12Length8 = (_track12Length8 % 8 != 0) ? _track12Length8 + (8 - ((_track12Length8) % 8)) : _track12Length8;
	    _track3Length = (int) _hexData[7] & 0x000000FF;
	    _track3Length8 = (_track3Length % 8 != 0) ? _track3Length + (8 - ((_track3Length) % 8)) : _track3Length;
        }
        // Both bytes widen to int with sign extension, so the result is nonzero exactly when bit 7
        // of the card type is set. A card type of 0x01 or 0x03 without that bit matches none of
        // the three branches below. It then leaves every masked and encrypted array null.
        if((_cardType & ENHANCED_MODE) != (byte)0x00)
        {
            // Only enhanced frames carry these two flag bytes, which is why data starts at offset
            // 10 here and at 8 otherwise.
            _trackMasked = _hexData[8];
            _ksnIndicator = _hexData[9];
            _postion = 10;
        }
        else
            _postion = 8;

        if ((_cardType & ENHANCED_MODE) != (byte)0x00)
        {
            // The array gets the full track length even when the mask flag is clear, so the caller
            // then receives zero-filled bytes rather than null.
            _track1Masked = new byte[_track1Length];
            if((_track1Length > 0) && ((_trackMasked & _bit1) != (byte)0x00 ))
            {
                System.arraycopy(_hexData, _postion, _track1Masked, 0, _track1Length);
                _postion += _track1Length;
            }

            _track2Masked = new byte[_track2Length];
            
            if((_track2Length > 0) && ((_trackMasked & _bit2) != (byte)0x00))
            {
                System.arraycopy(_hexData, _postion, _track2Masked, 0, _track2Length);
                _postion += _track2Length;
            }

             _track3Masked = new byte[_track3Length];
            
            if((_track3Length > 0) && ((_trackMasked & _bit3) != (byte)0x00))
            {
                System.arraycopy(_hexData, _postion, _track3Masked, 0, _track3Length);
                _postion += _track3Length;
            }

            // Bits 1 to 3 of the KSN indicator mark the presence of each encrypted track, bits 4
            // to 6 each 20-byte hash, and bit 8 the KSN. Blocks appear in that order, each sized
            // by the padded length.
            if(( _ksnIndicator & _bit1) != (byte)0x00)
            {
                _track1Encrypted = new byte[_track1Length8];
                System.arraycopy(_hexData, _postion, _track1Encrypted, 0, _track1Length8);
                _postion += _track1Length8;
            }

            if(( _ksnIndicator & _bit2) != (byte)0x00)
            {
                _track2Encrypted = new byte[_track2Length8];
                System.arraycopy(_hexData, _postion, _track2Encrypted, 0, _track2Length8);
                _postion += _track2Length8;
            }

            if(( _ksnIndicator & _bit3) != (byte)0x00)
            {
            	_track3Encrypted = new byte[_track3Length8];
                System.arraycopy(_hexData, _postion, _track3Encrypted, 0, _track3Length8);
                _postion += _track3Length8;
            }

            if(( _ksnIndicator & _bit4) != (byte)0x00)
            {
                System.arraycopy(_hexData, _postion, _track1Hashed, 0, 20);
                _postion += 20;
            }
            if(( _ksnIndicator & _bit5) != (byte)0x00)
            {
                System.arraycopy(_hexData, _postion, _track2Hashed, 0, 20);
                _postion += 20;
            }
            if(( _ksnIndicator & _bit6) != (byte)0x00)
            {
                System.arraycopy(_hexData, _postion, _track3Hashed, 0, 20);
                _postion += 20;
            }
            // The KSN is the last block, so the cursor is not advanced.
            if((_ksnIndicator & _bit8) != (byte)0x00)
            {
                System.arraycopy(_hexData, _postion, _ksn, 0, 10);
            }
        }
        else if(_cardType == ISO_ABA)
        {
        	// ISO_ABA frames have no flag bytes: all three masked tracks are present whenever
        	// their length is nonzero, read in track order from offset 8.
        	_track1Masked = new byte[_track1Length];
            if(_track1Length > 0)
            {
                System.arraycopy(_hexData, _postion, _track1Masked, 0, _track1Length);
                _postion += _track1Length;
            }

            _track2Masked = new byte[_track2Length];
            if(_track2Length > 0)
            {
                System.arraycopy(_hexData, _postion, _track2Masked, 0, _track2Length);
                _postion += _track2Length;
            }

            _track3Masked = new byte[_track3Length];
            if(_track3Length > 0)
            {
                System.arraycopy(_hexData, _postion, _track3Masked, 0, _track3Length);
                _postion += _track3Length;
            }

            // One block sized by the combined rounded length holds tracks 1 and 2; track 3 has no
            // encrypted block in this layout.
            if(_track12Length8 > 0)
            {
                _track1Encrypted = new byte[_track12Length8];
                System.arraycopy(_hexData, _postion, _track1Encrypted, 0, _track12Length8);
                _track2Encrypted = _track1Encrypted; // tracks 1 and 2 share one encrypted block
                _postion += _track12Length8;
            }
            // Two 20-byte hashes and a 10-byte KSN are read unconditionally, so a frame shorter
            // than this throws.
            System.arraycopy(_hexData, _postion, _track1Hashed, 0, 20);
            _postion += 20;           
           
            System.arraycopy(_hexData, _postion, _track2Hashed, 0, 20);
            _postion += 20;
            System.arraycopy(_hexData, _postion, _ksn, 0, 10);
        }
        else if(_cardType == RAW_MODE)
        {     
        	// Raw frames carry no masked data, so empty arrays are returned instead of null.
        	_track1Masked = new byte[0];
            _track2Masked = new byte[0];
            _track3Masked = new byte[0];        
            _postion = 8;

            // As in ISO_ABA, the track 1 and 2 ciphertext is one shared array, followed by a
            // separate padded track 3 block when track 3 has data.
            if(_track12Length8 > 0)
            {
                _track1Encrypted = new byte[_track12Length8];
                System.arraycopy(_hexData, _postion, _track1Encrypted, 0, _track12Length8);
                _track2Encrypted = _track1Encrypted; // tracks 1 and 2 share one encrypted block
                _postion += _track12Length8;
            }
            
            if(_track3Length8 > 0)
            {
                _track3Encrypted = new byte[_track3Length8];
                System.arraycopy(_hexData, _postion, _track3Encrypted, 0, _track3Length8);
                _track2Encrypted = _track1Encrypted;
                _postion += _track3Length8;
            }           

             // Only two hashes follow here, and then the KSN.
             System.arraycopy(_hexData, _postion, _track1Hashed, 0, 20);
            _postion += 20;        
           
            System.arraycopy(_hexData, _postion, _track2Hashed,0, 20);
            _postion += 20;

            System.arraycopy(_hexData, _postion, _ksn, 0, 10);
        }
	}
	
	/**
	 * @return
     *      returns track1 masked data
     */
	public byte[] GetTrack1Masked()
	{
		// Each getter returns the internal array itself, so changes made by the caller are seen by
		// later calls.
		return _track1Masked;
	}
	
	/**
	 * @return
     *      returns track1 encrypted data
     */
	public byte[] GetTrack1Encrypted()
	{
		return _track1Encrypted;
	}
	
	/**
	 * @return
     *      returns track1 hashed data
     */
	public byte[] GetTrack1Hashed()
	{
		return _track1Hashed;
	}
	
	/**
	 * @return
     *      returns track2 masked data
     */
	public byte[] GetTrack2Masked()
	{
		return _track2Masked;
	}
	
	/**
	 * @return
     *      returns track2 encrypted data
     */
	public byte[] GetTrack2Encrypted()
	{
		// In ISO_ABA and RAW_MODE this is the same array as GetTrack1Encrypted, holding both
		// tracks' ciphertext.
		return _track2Encrypted;
	}
	
	/**
	 * @return
     *      returns track2 hashed data
     */
	public byte[] GetTrack2Hashed()
	{
		return _track2Hashed;
	}
	
	/**
	 * @return
     *      returns track3 masked data
     */
	public byte[] GetTrack3Masked()
	{
		return _track3Masked;
	}
	
	/**
	 * @return
     *      returns track3 encrypted data
     */
	public byte[] GetTrack3Encrypted()
	{
		return _track3Encrypted;
	}
	
	/**
	 * @return
     *      returns track3 hashed data
     */
	public byte[] GetTrack3Hashed()
	{
		return _track3Hashed;
	}
		
	/**
	 * @return
     *      returns KSN
     */
	public byte[] GetKSN()
	{
		return _ksn;
	}
	
	@Override
	public String toString()
	{
		// Each field is appended in its own try, so a null array only skips its line, because new
		// String(null) throws. The text form decodes bytes with the platform default charset, and
		// the hex form follows it.
		StringBuilder sb = new StringBuilder();
		
		try { sb.append("Mode: " + KDCConverter.ShowBitsForByte(_cardType)+"\n"); } catch(Exception ex) { }
		try { sb.append("Track: " + KDCConverter.ShowBitsForByte(_trackDataBits)+ "\n"); } catch(Exception ex) { }
		try { sb.append("Track Mack: " + KDCConverter.ShowBitsForByte(_trackMasked) + "\n"); } catch(Exception ex) { }
		try { sb.append("KSN Ind: "+ new String(_ksn) +"\n\n");  } catch(Exception ex) { }
		try { sb.append("Raw: "+ new String(_hexData) + "\n"); } catch(Exception ex) { }
		try {sb.append("1 Masked:" + new String(_track1Masked) + "\n");} catch(Exception ex) { }
		try { sb.append("1 Encrypted: "+ new String(_track1Encrypted) + "\n"); } catch(Exception ex) { }
		try {sb.append("1 Hashed: " + new String(_track1Hashed)+"\n"); } catch(Exception ex) { }
		try {sb.append("2 Masked:" + new String(_track2Masked) + "\n"); } catch(Exception ex) { }
		try {sb.append("2 Encrypted: "+ new String(_track2Encrypted) + "\n"); } catch(Exception ex) { }
		try { sb.append("2 Hashed: " + new String(_track2Hashed)+"\n"); } catch(Exception ex) { }
		try { sb.append("3 Masked:" + new String(_track3Masked)+ "\n"); } catch(Exception ex) { }
		try { sb.append("3 Encrypted: " + new String(_track3Encrypted)+"\n"); } catch(Exception ex) { }
		try { sb.append("3 Hashed: " + new String(_track3Hashed)+"\n"); } catch(Exception ex) { }
		try { sb.append("KSN: " + new String(_ksn)+"\n"); } catch(Exception ex) { }
		try { sb.append("KSN Ind: " + KDCConverter.ShowBitsForByte(_ksnIndicator)+"\n"); } catch(Exception ex) { }
		try { sb.append("Raw: " + KDCConverter.ToHexString(_hexData) + "\n"); } catch(Exception ex) { }
		try { sb.append("1 Masked:" + KDCConverter.ToHexString(_track1Masked) + "\n"); } catch(Exception ex) { }
		try { sb.append("1 Encrypted: "+ KDCConverter.ToHexString(_track1Encrypted) + "\n"); } catch(Exception ex) { }
		try { sb.append("1 Hashed: " + KDCConverter.ToHexString(_track1Hashed)+"\n"); } catch(Exception ex) { }
		try { sb.append("2 Masked:" + KDCConverter.ToHexString(_track2Masked) + "\n"); } catch(Exception ex) { }
		try { sb.append("2 Encrypted: "+ KDCConverter.ToHexString(_track2Encrypted) + "\n"); } catch(Exception ex) { }
		try { sb.append("2 Hashed: " + KDCConverter.ToHexString(_track2Hashed)+"\n"); } catch(Exception ex) { }
		try { sb.append("3 Masked:" + KDCConverter.ToHexString(_track3Masked)+ "\n"); } catch(Exception ex) { }
		try { sb.append("3 Encrypted: " + KDCConverter.ToHexString(_track3Encrypted)+"\n"); } catch(Exception ex) { }
		try { sb.append("3 Hashed: " + KDCConverter.ToHexString(_track3Hashed)+"\n"); } catch(Exception ex) { }
		try { sb.append("KSN: " + KDCConverter.ToHexString(_ksn)+"\n"); } catch(Exception ex) { }
			
		// Ends with the hex string cached by the constructor, which is the same text GetHexString
		// rebuilds.
		sb.append("\n\n").append(_hexString);
		return sb.toString();
	}
	
	/**
	 * @return
     *      returns the hex string representation of the hex data
     */
	public String GetHexString()
	{
		// Recomputed from _hexData on every call rather than read from the cached _hexString.
		return KDCConverter.ToHexString(_hexData);
	}
}
