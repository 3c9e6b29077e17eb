/*
 * Pairs a key slot number with a byte-array code and a key check value, and passes them between
 * processes as a Parcelable. writeToParcel puts all three into one Bundle under their field names,
 * and readFromParcel reads those same keys back. The key strings in both methods must therefore
 * stay identical.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class KPOSKeyCheckValue implements Parcelable {
  short _slotNumber;
  byte[] _vanCode;
  byte[] _kcv;

  public KPOSKeyCheckValue(short slotNumber, byte[] vanCode, byte[] kcv) {
    _slotNumber = slotNumber;
    _kcv = kcv;
    _vanCode = vanCode;
  }

  protected KPOSKeyCheckValue(Parcel in) {
    readFromParcel(in);
  }

  // slot number
  public short GetSlotNumber() {
    return _slotNumber;
  }

  // Key Check Value
  public byte[] GetKCV() {
    return _kcv;
  }

  // Van Info.
  public String GetVanCode() {
    // The bytes are decoded with the platform default charset. If no code was set, null is
    // returned instead of throwing.
    if (_vanCode != null) {
      return new String(_vanCode);
    }

    return null;
  }

  private void readFromParcel(Parcel in) {
    Bundle bundle = in.readBundle(this.getClass().getClassLoader());

    // A missing key gives 0 for the slot and null for the arrays.
    _slotNumber = bundle.getShort("_slotNumber");
    _kcv = bundle.getByteArray("_kcv");
    _vanCode = bundle.getByteArray("_vanCode");
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    Bundle bundle = new Bundle();
    if (bundle == null) {
      bundle = new Bundle();
    }

    bundle.putShort("_slotNumber", _slotNumber);
    bundle.putByteArray("_kcv", _kcv);
    bundle.putByteArray("_vanCode", _vanCode);

    dest.writeBundle(bundle);
  }

  public static final Creator<KPOSKeyCheckValue> CREATOR = new Creator<KPOSKeyCheckValue>() {
    @Override
    public KPOSKeyCheckValue createFromParcel(Parcel in) {
      return new KPOSKeyCheckValue(in);
    }

    @Override
    public KPOSKeyCheckValue[] newArray(int size) {
      return new KPOSKeyCheckValue[size];
    }
  };
}
