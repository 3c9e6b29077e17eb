/*
 * Converts one reader response into a fixed 127-byte card-data record and keeps the 4-byte VAN
 * code apart from it. ParseData fills both fields. Callers then read them back, and RemoveData
 * zeroes the record. Parcel support stores both fields in a Bundle so the object can pass between
 * Android components.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

class KPOSCardDataEncSpec2 implements Parcelable
{
    /**
     * ASCII tags written as the first eight bytes of every record.
     */
    private static final byte[] SECU = {0x53, 0x45, 0x43, 0x55 };	// "SECU"
	private static final byte[] K500 = {0x4B, 0x35, 0x30, 0x30 };	// "K500"
	
	private String _vanCode = null;
	private byte[] _cardData = null;

    public KPOSCardDataEncSpec2()
    {
        _vanCode = null;
        _cardData = null;
    }
   
	/**
	 * Reads 96 input bytes: VAN code 4, then 4, 2, 2 ignored, 20 and 64. It writes 100 bytes of
	 * the record, leaving the last 27 as spaces. Input shorter than 96 bytes makes arraycopy
	 * throw, and the method then returns false; fields already assigned keep their partial values.
	 */
	boolean ParseData(byte[] data)
	{
		if ( data == null )
			return false;
		
		int j = 0;
		int k = 0;
		
		try
		{
			// 1. Van Code (4Bytes)
			byte[] vanCode = new byte[4];
			// Every unwritten position, including the skipped gap and the 27-byte tail, stays
			// 0x20.
			_cardData = new byte[127];
			Arrays.fill(_cardData, (byte)0x20);
			
			// The VAN code is not copied into the record; the record starts with the two tags
			// instead.
			System.arraycopy(data, j, vanCode, 0, 4); j+=4;
			_vanCode = new String(vanCode);
			
			// 2. SECU
			System.arraycopy(SECU, 0, _cardData, k, 4); k += 4;
			
			// 3. K500
			System.arraycopy(K500, 0, _cardData, k, 4); k += 4;
			
			// 4. 4 bytes copied as is
			System.arraycopy(data, j, _cardData, k, 4); j += 4; k += 4;
			
			// 5. 2 bytes copied as is
			System.arraycopy(data, j, _cardData, k, 2); j += 2; k += 2;
			
			// 6. 2 bytes skipped, left as spaces in the card data
			j += 2;
			// The output cursor moves too, so the 20-byte block lands at record offset 16, not 14.
			k += 2;
			
			// 7. 20 bytes copied as is
			System.arraycopy(data, j, _cardData, k, 20); j+=20; k+=20;
			
			// 8. 64 bytes copied as is
			System.arraycopy(data, j, _cardData, k, 64); j+=64; k+=64;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
		
	String GetVANCode()
	{
		return _vanCode;
	}
	
	byte[] GetCardDataBytes()
	{
		return _cardData;
	}
		
	/**
	 * Overwrites the record in place, so any holder of the array from GetCardDataBytes also sees
	 * zeros; the VAN code is kept.
	 */
	void RemoveData()
	{
		if ( _cardData != null )
		{
			Arrays.fill(_cardData, (byte)0x00);			
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both fields go into a single Bundle under their field names, and readFromParcel reads
		// them back by the same keys.
		Bundle bundle = new Bundle();

		bundle.putString("_vanCode", _vanCode);
		bundle.putByteArray("_cardData", _cardData);

		dest.writeBundle(bundle);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{

		@Override
		public KPOSCardDataEncSpec2 createFromParcel(Parcel source) {
			return new KPOSCardDataEncSpec2(source);
		}

		@Override
		public KPOSCardDataEncSpec2[] newArray(int size) {
			return new KPOSCardDataEncSpec2[size];
		}
	};

	protected KPOSCardDataEncSpec2(Parcel in)
	{
		readFromParcel(in);
	}

	private void readFromParcel(final Parcel in)
	{
		Bundle bundle = in.readBundle(this.getClass().getClassLoader());

		_vanCode = bundle.getString("_vanCode");
		_cardData = bundle.getByteArray("_cardData");
	}
}
