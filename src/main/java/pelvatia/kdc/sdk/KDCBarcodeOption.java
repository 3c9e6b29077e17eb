package pelvatia.kdc.sdk;

import java.util.ArrayList;

import pelvatia.kdc.sdk.KDCConstants.BarcodeOption;

/** The Class KDCBarcodeOption. */
public class KDCBarcodeOption {

    public final String TAG = "KDCBarcodeOption";

    /** The settings of all physical options as bytes in an array (byte order reversed from the input). */
    private byte[] _baOptions = new byte[8];

    /** The array of all the barcode available options. */
    ArrayList<KDCConstants.BarcodeOption> _barcodeOptions = new ArrayList<>();

    /** Whether symbology option layout is 2D. */
    private boolean _isSymbology2D;

    /** Initializes a new instance of the KDCBarcodeOption class from the given option bytes. */
    KDCBarcodeOption(byte[] value)
    {
        boolean initC = false;

        // Input bytes are stored reversed in groups of four. For example, value
        // {0x01,0x02,0x03,0x04} gives _baOptions[0..3] = {0x04,0x03,0x02,0x01}, and value[4..7] go
        // to _baOptions[7..4]. A null value or one shorter than four bytes leaves all eight zero.
        // Four to seven bytes leave the upper four zero.
        if ( value != null && value.length >= 4)
        {
            this._baOptions[0] = value[3];
            this._baOptions[1] = value[2];
            this._baOptions[2] = value[1];
            this._baOptions[3] = value[0];

            if ( value.length >= 8 ){
                initC = true;
                this._baOptions[4] = value[7];
                this._baOptions[5] = value[6];
                this._baOptions[6] = value[5];
                this._baOptions[7] = value[4];
            } else {
                this._baOptions[4] = 0;
                this._baOptions[5] = 0;
                this._baOptions[6] = 0;
                this._baOptions[7] = 0;
            }
        } else {
            this._baOptions[0] = 0;
            this._baOptions[1] = 0;
            this._baOptions[2] = 0;
            this._baOptions[3] = 0;
            this._baOptions[4] = 0;
            this._baOptions[5] = 0;
            this._baOptions[6] = 0;
            this._baOptions[7] = 0;
        }

        // The layout follows the input length alone: eight or more bytes select the C layout (2D),
        // anything shorter the L layout.
        if (initC) {
            InitBitsForC();
        } else {
            InitBitsForL();
        }
    }

    private void InitBitsForC()
    {
        _barcodeOptions = BarcodeOption.GetAllBarcodeOptionsBitC();
        _isSymbology2D = true;
    }

    private void InitBitsForL()
    {
        _barcodeOptions = BarcodeOption.GetAllBarcodeOptionsBitL();
        _isSymbology2D = false;
    }

    /**
     * Initializes the option bits for the model of the given kdc device.
     *
     * @param kdcDeviceInfo the kdc device info
     */
    void Initialize(KDCDeviceInfo kdcDeviceInfo) {
        // Rebinds only the option list and bit layout. The stored bytes stay as they are, so the
        // same bits may now map to different options.
        if ((kdcDeviceInfo != null) && kdcDeviceInfo.IsModel2D()){
            InitBitsForC();
        } else {
            InitBitsForL();
        }
    }

    /**
     * Gets this as a KDC command.
     *
     * @return This as a KDC command (hexadecimal string).
     */
    String GetCommand(KDCDeviceInfo kdcDeviceInfo)
    {
        // Writing _baOptions[3] down to [0] undoes the reversal, so the bytes come out in input
        // order. The "#" group appears only when the given device reports a 2D model, regardless
        // of the layout chosen in the constructor.
        StringBuilder sb = new StringBuilder();

        sb.append(KDCConverter.ToHexString(_baOptions[3]));
        sb.append(KDCConverter.ToHexString(_baOptions[2]));
        sb.append(KDCConverter.ToHexString(_baOptions[1]));
        sb.append(KDCConverter.ToHexString(_baOptions[0]));

        if (kdcDeviceInfo != null && kdcDeviceInfo.IsModel2D())
        {
            sb.append("#");
            sb.append(KDCConverter.ToHexString(_baOptions[7]));
            sb.append(KDCConverter.ToHexString(_baOptions[6]));
            sb.append(KDCConverter.ToHexString(_baOptions[5]));
            sb.append(KDCConverter.ToHexString(_baOptions[4]));
        }

        return sb.toString().toUpperCase();
    }

    /**
     * Indicates whether the specified barcode option is enabled.
     *
     * @param barcodeOption the barcode option
     * @return true, if is enabled
     */
    public boolean IsEnabled(BarcodeOption barcodeOption)
    {
        int bitNumber = _isSymbology2D ? barcodeOption.GetBitC() : barcodeOption.GetBitL();
        // Each run of eight bit numbers maps to one byte, so bit 13 lands in _baOptions[1]. Bit
        // numbers of 64 or more index past the eight bytes and throw.
        int significantByte = bitNumber / 8;

        return KDCConverter.ByteToUnsignedInt((byte)(_baOptions[significantByte] & KDCConverter.MakeByteFromBitNumber(bitNumber))) > 0;
    }

    /**
     * Enables or disables the specified barcode.
     *
     * @param barcodeOption the barcode option
     * @param enable        Whether to enable the specified barcode option or disable it
     */
    public void Enable(BarcodeOption barcodeOption,
                       boolean enable) {
        int bitNumber = _isSymbology2D ? barcodeOption.GetBitC() : barcodeOption.GetBitL();
        int significantByte = bitNumber / 8;

        if (enable) {
            _baOptions[ significantByte ] |= KDCConverter.MakeByteFromBitNumber(bitNumber);
        } else {
            // Clears only this option's bit. The other bits in the byte keep their values.
            _baOptions[ significantByte ] &= (~KDCConverter.MakeByteFromBitNumber(bitNumber));
        }
    }

    /**
     * Gets the available barcode options.
     *
     * @return the available barcode options
     */
    public ArrayList<BarcodeOption> GetAvailableBarcodeOptions() {
        return _barcodeOptions;
    }

    /**
     * Gets the options that are currently enabled.
     *
     * @return the selected barcode options
     */
    public ArrayList<BarcodeOption> GetSelectedBarcodeOptions() {
        ArrayList<BarcodeOption> options = new ArrayList<>();

        for (BarcodeOption option : _barcodeOptions)
        {
            if (IsEnabled(option)) {
                options.add(option);
            }
        }

        return options;
    }

    /**
     * Gets this as a byte array.
     *
     * @return This as a byte array.
     */
    byte[] GetBytes(){
        // Returns the internal array itself, so a caller's changes alter these options.
        return _baOptions;
    }
}
