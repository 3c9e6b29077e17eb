/*
 * Package code fills the three fields through the setters; apps receive the object, including
 * across processes, as a Parcelable. The two shorts travel as ints and are cut back to short on
 * reading. createFromParcel must read index, priority and name in the same order writeToParcel
 * writes them.
 */
package pelvatia.kdc.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One EMV application a payment card offers: its index, priority and label.
 */
public class KPOSEMVApplication implements Parcelable {
	private short _index;
	private short _priority;
	private byte[] _name;

	KPOSEMVApplication() {
	}

	void SetIndex(short index) {
		_index = index;
	}

	void SetPriority(short priority) {
		_priority = priority;
	}

	void SetName(byte[] name) {
		_name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_index);
		dest.writeInt(_priority);
		dest.writeByteArray(_name);
	}

	public static final Parcelable.Creator<KPOSEMVApplication> CREATOR = new Parcelable.Creator<KPOSEMVApplication>() {
		@Override
		public KPOSEMVApplication createFromParcel(Parcel in) {
			KPOSEMVApplication app = new KPOSEMVApplication();
			app._index = (short) in.readInt();
			app._priority = (short) in.readInt();
			// A null name written by writeByteArray comes back as null here.
			app._name = in.createByteArray();
			return app;
		}

		@Override
		public KPOSEMVApplication[] newArray(int size) {
			return new KPOSEMVApplication[size];
		}
	};
}
