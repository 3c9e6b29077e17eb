/*
 * Holds a scanner's symbology enable settings as an 8-byte bit mask and converts between that
 * mask, symbology enum values and a hex command string. The constructor reverses each 4-byte group
 * of the raw device bytes and picks the C or L bit layout from how many bytes arrived. Initialize
 * can later re-pick the layout from the device model. IsEnabled and Enable map each symbology to a
 * bit number in the chosen layout. The OCR modes are instead a 3-bit value in the last stored
 * byte. GetCommand reverses the byte order again to build the hex string.
 */
package pelvatia.kdc.sdk;

import java.util.ArrayList;

public class KDCSymbology
{
    private final String TAG = "KDCSymbology";
    private boolean _isSymbology2D;
    /**
     * Bit n of the mask lives in element n/8; elements 4 to 7 are used only by the C layout and
     * the OCR modes.
     */
    private byte _baDSymbology[] = new byte[8];
    private ArrayList<KDCConstants.Symbology> _symbologies = new ArrayList();

    KDCSymbology(byte[] baDSymbology)
    {
        boolean isC = false;
        // Null or fewer than 4 bytes gives an all-zero mask and the L layout.
        if (baDSymbology == null || baDSymbology.length < 4)
        {
            _baDSymbology[0] = 0;
            _baDSymbology[1] = 0;
            _baDSymbology[2] = 0;
            _baDSymbology[3] = 0;
            _baDSymbology[4] = 0;
            _baDSymbology[5] = 0;
            _baDSymbology[6] = 0;
            _baDSymbology[7] = 0;
        } else
        {
            _baDSymbology[0] = baDSymbology[3];
            _baDSymbology[1] = baDSymbology[2];
            _baDSymbology[2] = baDSymbology[1];
            _baDSymbology[3] = baDSymbology[0];

            // Eight or more bytes select the C layout, and bytes past index 7 are ignored. Input
            // {a,b,c,d,e,f,g,h} is stored as {d,c,b,a,h,g,f,e}.
            if (baDSymbology.length >= 8)
            {
                isC = true;
                _baDSymbology[4] = baDSymbology[7];
                _baDSymbology[5] = baDSymbology[6];
                _baDSymbology[6] = baDSymbology[5];
                _baDSymbology[7] = baDSymbology[4];
            } else
            {
                _baDSymbology[4] = 0;
                _baDSymbology[5] = 0;
                _baDSymbology[6] = 0;
                _baDSymbology[7] = 0;
            }
        }

        if (isC)
        {
            InitBitsForC();
        } else
        {
            InitBitsForL();
        }
    }

    private void InitBitsForC()
    {
        _symbologies = KDCConstants.Symbology.GetAllSymbologiesBitC();
        _isSymbology2D = true;
    }

    private void InitBitsForL()
    {
        _symbologies = KDCConstants.Symbology.GetAllSymbologiesBitL();
        _isSymbology2D = false;
    }

    /**
     * Only the layout and the available list change here; the stored mask bytes are left as they
     * were.
     */
    void Initialize(KDCDeviceInfo deviceInfo)
    {
        if (deviceInfo != null && deviceInfo.IsModel2D())
        {
            InitBitsForC();
        } else
        {
            InitBitsForL();
        }
    }

    String GetCommand(KDCDeviceInfo deviceInfo)
    {
        // Writes elements 3 to 0, undoing the constructor's reversal, so stored {d,c,b,a} yields
        // the hex of a, b, c, d in that order.
        StringBuilder str = new StringBuilder();
        str.append(KDCConverter.ToHexString(_baDSymbology[3]));
        str.append(KDCConverter.ToHexString(_baDSymbology[2]));
        str.append(KDCConverter.ToHexString(_baDSymbology[1]));
        str.append(KDCConverter.ToHexString(_baDSymbology[0]));

        // For a 2D model a '#' separates the second group, which is reversed the same way; for
        // other models bytes 4 to 7 are omitted.
        if (deviceInfo != null && deviceInfo.IsModel2D())
        {
            str.append("#");
            str.append(KDCConverter.ToHexString(_baDSymbology[7]));
            str.append(KDCConverter.ToHexString(_baDSymbology[6]));
            str.append(KDCConverter.ToHexString(_baDSymbology[5]));
            str.append(KDCConverter.ToHexString(_baDSymbology[4]));
        }

        return str.toString().toUpperCase();
    }

    public boolean IsEnabled(KDCConstants.Symbology symbology)
    {
        boolean isEnabled = false;

        if (symbology == KDCConstants.Symbology.OCR_OFF ||
                symbology == KDCConstants.Symbology.OCR_A ||
                symbology == KDCConstants.Symbology.OCR_B ||
                symbology == KDCConstants.Symbology.OCR_US_CURRENCY ||
                symbology == KDCConstants.Symbology.OCR_MICR_E13B ||
                symbology == KDCConstants.Symbology.OCR_SEMI_FONT)
        {
            // The low three bits of byte 7 hold the OCR mode, 0 to 5; the values 6 and 7 match no
            // OCR symbology, so every OCR query returns false.
            int i = _baDSymbology[7] & 7;

            if ((i == ((int) 0) &&          symbology == KDCConstants.Symbology.OCR_OFF) ||
                (i == ((int) 1) &&          symbology == KDCConstants.Symbology.OCR_A) ||
                (i == ((int) 2) &&        symbology == KDCConstants.Symbology.OCR_B) ||
                (i == ((int) 3) &&        symbology == KDCConstants.Symbology.OCR_US_CURRENCY) ||
                (i == ((int) 4) &&        symbology == KDCConstants.Symbology.OCR_MICR_E13B) ||
                (i == ((int) 5) &&        symbology == KDCConstants.Symbology.OCR_SEMI_FONT))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        int bitNumber = 0;

        if (_isSymbology2D)
        {
            bitNumber = symbology.GetBitC();
        }
        else
        {
            bitNumber = symbology.GetBitL();
        }

        // Byte index from the layout's bit number; for example, bit 13 is tested in element 1.
        int i = bitNumber / 8;

        int ii = KDCConverter.ByteToUnsignedInt((byte)(_baDSymbology[i] & KDCConverter.MakeByteFromBitNumber(bitNumber)));
        if (ii > 0)
        {
            isEnabled = true;
        }

        return isEnabled;
    }

    public void Enable(KDCConstants.Symbology symbology, boolean isEnable)
    {
        if (symbology == KDCConstants.Symbology.OCR_OFF ||
                symbology == KDCConstants.Symbology.OCR_A ||
                symbology == KDCConstants.Symbology.OCR_B ||
                symbology == KDCConstants.Symbology.OCR_US_CURRENCY ||
                symbology == KDCConstants.Symbology.OCR_MICR_E13B ||
                symbology == KDCConstants.Symbology.OCR_SEMI_FONT)
        {
            if (isEnable)
            {
                // Enabling an OCR mode clears the three mode bits and ORs in its code; for
                // example, 0xFB becomes 0xF8 and then 0xFA for OCR_B. OCR_OFF leaves the bits at
                // 0, and disabling any OCR mode changes nothing.
                _baDSymbology[7] = (byte)(_baDSymbology[7] & 0xf8);

                if (symbology == KDCConstants.Symbology.OCR_A)
                {
                    _baDSymbology[7] = (byte)(_baDSymbology[7] | 0x01);
                }
                else if (symbology == KDCConstants.Symbology.OCR_B)
                {
                    _baDSymbology[7] = (byte)(_baDSymbology[7] | 0x02);
                }
                else if (symbology == KDCConstants.Symbology.OCR_US_CURRENCY)
                {
                    _baDSymbology[7] = (byte)(_baDSymbology[7] | 0x03);
                }
                else if (symbology == KDCConstants.Symbology.OCR_MICR_E13B)
                {
                    _baDSymbology[7] = (byte)(_baDSymbology[7] | 0x04);
                }
                else if (symbology == KDCConstants.Symbology.OCR_SEMI_FONT)
                {
                    _baDSymbology[7] = (byte)(_baDSymbology[7] | 0x05);
                }
            }
        }
        else
        {
            int bitNumber = 0;

            if (_isSymbology2D)
            {
                bitNumber = symbology.GetBitC();
            }
            else
            {
                bitNumber = symbology.GetBitL();
            }

            int i = bitNumber / 8;

            if (isEnable)
            {
                _baDSymbology[i] = (byte)(_baDSymbology[i] | KDCConverter.MakeByteFromBitNumber(bitNumber));
            }
            else
            {
                // The mask is complemented before the AND so that only this symbology's bit is
                // cleared and the other seven are kept.
                _baDSymbology[i] = (byte)(_baDSymbology[i] & ~(KDCConverter.MakeByteFromBitNumber(bitNumber)));
            }
        }
    }

    /**
     * The internal list is returned itself, so changes by the caller alter this object's list.
     */
    public ArrayList<KDCConstants.Symbology> GetAvailableSymbologies()
    {
        return _symbologies;
    }

    public ArrayList<KDCConstants.Symbology> GetSelectedSymbologies()
    {
        ArrayList<KDCConstants.Symbology> selectedSymbologyList = new ArrayList();

        // An OCR entry is selected only if it matches the current 3-bit mode, so at most one OCR
        // entry appears.
        for(KDCConstants.Symbology symbology : _symbologies)
        {
            if(IsEnabled(symbology))
            {
                selectedSymbologyList.add(symbology);
            }
        }
        return selectedSymbologyList;
    }

    ArrayList<KDCConstants.Symbology> GetSymbologyTypes(int type)
    {
        ArrayList<KDCConstants.Symbology> symbologyList = new ArrayList();

        for(KDCConstants.Symbology symbology : _symbologies)
        {
            if(symbology.GetType() == type)
            {
                symbologyList.add(symbology);
            }
        }

        return symbologyList;
    }

    /**
     * The live mask array is returned, so writes to it change these settings and the next
     * GetCommand output.
     */
    byte[] GetBytes()
    {
        return _baDSymbology;
    }
}
