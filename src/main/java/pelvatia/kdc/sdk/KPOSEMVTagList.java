/*
 * Holds a TLV byte list and a one-character card brand code. The constructor that takes bytes
 * compacts an input list in which each entry has a two-byte tag, a one-byte length and a value.
 * While doing so it sets the brand from the value of any entry tagged 00 84. SetTLVs stores bytes
 * exactly as given and leaves the brand alone. For parceling, all three fields travel in one
 * Bundle, keyed by their field names.
 */
package pelvatia.kdc.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class KPOSEMVTagList implements Parcelable {
    short  _tlvsLength;
    byte[] _tlvs;
    char   _cardBrand;



    public KPOSEMVTagList() {
        _tlvsLength = 0;
        _tlvs =null;
        _cardBrand = 'M';
    }

    public KPOSEMVTagList(byte[] tlvs, short tlvsLengths)
    {
        this.ProcessTLVs(tlvs, tlvsLengths);
    }


    /**
     * A length of zero or less leaves the current state untouched. Otherwise tlvs must hold at
     * least tlvsLengths bytes, or arraycopy throws.
     */
    public void SetTLVs (byte[] tlvs, short tlvsLengths)
    {
        if (tlvsLengths > 0) {
            _tlvs = new byte[tlvsLengths];
            System.arraycopy(tlvs,0,_tlvs, 0, tlvsLengths);
            _tlvsLength = tlvsLengths;
        }
    }

    // Input entries use a two-byte tag, a one-byte length and the value; a tag whose
    // first byte is 0 is stored as a single byte in the resulting list.
    private void ProcessTLVs(byte[] tlvs, short tlvsLengths)
    {
        if(tlvs == null || tlvsLengths == 0) {
            return;
        }
        try
        {
            int len = 0;
            int numberTwoBytesTags = 0;
            // The first pass only counts tags whose first byte is zero and detects the brand. Each
            // step skips 3 + len bytes; for example, an entry 00 84 05 followed by five value
            // bytes moves index from 0 to 8.
            for (int index = 0; index < tlvsLengths; index += (2 + 1 + len))
            {
                if (tlvs[index] == 0) {
                    numberTwoBytesTags++;
                }
                len = tlvs[index + 2] & 0xFF;
                if (tlvs[index] == 0 && (tlvs[index + 1] & 0xFF) == 0x84)
                {
                    calculateCardBrand(tlvs, index + 3, len);
                }
            }

            // Each zero-led tag shrinks by one byte. For example, the 5-byte input 00 84 02 AA BB
            // becomes the 4-byte output 84 02 AA BB.
            _tlvsLength = (short)(tlvsLengths - numberTwoBytesTags);
            _tlvs = new byte[_tlvsLength];
            for (int index = 0, dest = 0; index < tlvsLengths; )
            {
                if (tlvs[index] == 0)
                {
                    _tlvs[dest++] = tlvs[index + 1];
                }
                else
                {
                    _tlvs[dest++] = tlvs[index];
                    _tlvs[dest++] = tlvs[index + 1];
                }
                index += 2;
                // Masking keeps the length in 0..255 instead of letting a high byte turn negative.
                len = tlvs[index++] & 0xFF;
                _tlvs[dest++] = (byte)len;
                System.arraycopy(tlvs, index, _tlvs, dest, len);
                index += len;
                dest += len;
            }

        }catch(Exception e) {
            e.printStackTrace();
            _tlvs=null;
            _tlvsLength = 0;

        }

    }

    /**
     * Values shorter than five bytes leave the brand unchanged. Otherwise the first value bytes
     * pick 'V' (two prefixes), 'C' (one prefix) or 'M' for anything else.
     */
    private void calculateCardBrand(byte[] tlvs, int offset, int len) {
        if(len < 5) {
            return;
        }
        try {


            if ((tlvs[offset] & 0xFF) == 0xA0 && tlvs[offset + 1] == 0x00 && tlvs[offset + 2] == 0x00 && tlvs[offset + 3] == 0x00 && tlvs[offset + 4] == 0x03) {
                _cardBrand = 'V';
            } else if (len > 5 && (tlvs[offset] & 0xFF) == 0xD4 && tlvs[offset + 1] == 0x10 && tlvs[offset + 2] == 0x00 && tlvs[offset + 3] == 0x00 && tlvs[offset + 4] == 0x01 && tlvs[offset + 5] == 0x10) {
                _cardBrand = 'V';
            } else if ((tlvs[offset] & 0xFF) == 0xA0 && tlvs[offset + 1] == 0x00 && tlvs[offset + 2] == 0x00 && tlvs[offset + 3] == 0x03 && tlvs[offset + 4] == 0x33) {
                _cardBrand = 'C';
            } else {
                _cardBrand = 'M';
            }
        }catch(Exception e) {
            e.printStackTrace();
            _cardBrand = 'M';

        }
    }


    public byte[] GetTLVs()
    {
        return(_tlvs);
    }

    public short GetLength()
    {
        return(_tlvsLength);
    }
    public char GetICCardBrand()
    {
        return(_cardBrand);
    }

    public static final Creator<KPOSEMVTagList> CREATOR = new Creator<KPOSEMVTagList>() {
        @Override
        public KPOSEMVTagList createFromParcel(Parcel in) {
            return new KPOSEMVTagList(in);
        }

        @Override
        public KPOSEMVTagList[] newArray(int size) {
            return new KPOSEMVTagList[size];
        }
    };

    protected KPOSEMVTagList(Parcel in) {
        readFromParcel(in);
    }


    /**
     * The keys must match those in writeToParcel. A missing key yields the Bundle default for that
     * getter.
     */
    private void readFromParcel(Parcel in) {
        Bundle b = in.readBundle(getClass().getClassLoader());
        _tlvsLength = b.getShort("_tlvsLength");
        _tlvs = b.getByteArray("_tlvs");
        _cardBrand = b.getChar("_cardBrand");

    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle b = new Bundle();
        if(b==null) {
            b = new Bundle();
        }
        b.putShort("_tlvsLength", _tlvsLength);
        b.putByteArray("_tlvs", _tlvs);
        b.putChar("_cardBrand", _cardBrand);
        dest.writeBundle(b);

    }

}
