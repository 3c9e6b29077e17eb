/*
 * Holds five byte arrays for an IC cash card and passes them between Android processes as a
 * Parcelable. writeToParcel puts each array into one Bundle under a key equal to its field name.
 * readFromParcel reads the same keys back, which lets CREATOR rebuild an object with the same
 * contents on the receiving side.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class KPOSICCashCard implements Parcelable {

	byte[] issuerCode;
	byte[] track3Data;
	byte[] cardSerialNumber;
	byte[] bypassPIN;
	byte[] encryptedData;

	/**
	 * Stores the caller's arrays by reference. Later changes the caller makes to them show through
	 * the getters, which also return the stored arrays themselves.
	 */
	public KPOSICCashCard(byte[] _issuerCode, byte[] _track3Data, byte[] _cardSerialNumber, byte[] _bypassPIN, byte[] _encryptedData) {
		issuerCode = _issuerCode;
		track3Data = _track3Data;
		cardSerialNumber = _cardSerialNumber;
		bypassPIN = _bypassPIN;
		encryptedData = _encryptedData;
	}

	public byte[] GetIssuerCodeBytes() {
		return issuerCode;
	}
	
	public byte[] GetTrack3DataBytes() {
		return track3Data;
	}
	
	public byte[] GetCardSerialNumerBytes() {
		return cardSerialNumber;
	}
	
	public byte[] GetBypassPINBytes() {
		return bypassPIN;
	}
	
	public byte[] GetEncryptedDataBytes() {
		return encryptedData;
	}

	protected KPOSICCashCard(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		// The class loader is handed to the Bundle for unparcelling its contents. Any key missing
		// from the Bundle leaves its field null.
		Bundle bundle = in.readBundle(this.getClass().getClassLoader());

		issuerCode = bundle.getByteArray("issuerCode");
		track3Data = bundle.getByteArray("track3Data");
		cardSerialNumber = bundle.getByteArray("cardSerialNumber");
		bypassPIN = bundle.getByteArray("bypassPIN");
		encryptedData = bundle.getByteArray("encryptedData");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();

		bundle.putByteArray("issuerCode", issuerCode);
		bundle.putByteArray("track3Data", track3Data);
		bundle.putByteArray("cardSerialNumber", cardSerialNumber);
		bundle.putByteArray("bypassPIN", bypassPIN);
		bundle.putByteArray("encryptedData", encryptedData);

		dest.writeBundle(bundle);
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public KPOSICCashCard createFromParcel(Parcel in) {
			return new KPOSICCashCard(in);
		}

		@Override
		public KPOSICCashCard[] newArray(int size) {
			return new KPOSICCashCard[size];
		}
	};
}
