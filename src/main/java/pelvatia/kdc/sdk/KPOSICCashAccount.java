/*
 * Parcelable value holder for a cash account entry, made of a short index and raw info bytes that
 * the constructor sets and the getters return. writeToParcel wraps both fields in a Bundle under
 * the keys "_index" and "_info", and CREATOR rebuilds an instance by reading that same Bundle. The
 * keys used in writeToParcel and readFromParcel must therefore match.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class KPOSICCashAccount implements Parcelable {

    public static final Creator CREATOR = new Creator() {
        @Override
        public KPOSICCashAccount createFromParcel(Parcel in) {
            return new KPOSICCashAccount(in);
        }

        @Override
        public KPOSICCashAccount[] newArray(int size) {
            return new KPOSICCashAccount[size];
        }
    };

    short _index;
    byte[] _info;
    /**
     * Leaves _index at 0 and _info null until the object is filled from a parcel.
     */
    public KPOSICCashAccount(){}
    public KPOSICCashAccount(short index, byte[] info){

        _index = index;
        // Keeps the caller's array reference itself, which GetAccountInfoBytes later returns as
        // the same array.
        _info = info;
    }

    public short GetIndex(){
        return _index;
    }

    public byte[] GetAccountInfoBytes(){
        return _info;
    }

    protected KPOSICCashAccount(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        _index = bundle.getShort("_index");
        _info = bundle.getByteArray("_info");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putShort("_index", _index);
        bundle.putByteArray("_info", _info);
        dest.writeBundle(bundle);
    }
}
