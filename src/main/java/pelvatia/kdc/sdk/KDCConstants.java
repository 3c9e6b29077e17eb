/*
 * Holds the constants and enums that turn the device's integer, character and byte codes into
 * typed values and back. The timing limits come in pairs of a pause count and a pause length in
 * milliseconds. Most enums map a code to a constant, either through an explicit field or through
 * the ordinal, by scanning values() in declaration order and returning null when nothing matches;
 * the two Bluetooth delay lookups clamp instead. BarcodeOption and Symbology carry two separate
 * bit positions, bitC and bitL, with -1 meaning "none", and their list helpers filter on that
 * marker. ModelConfig is a table of capability flags keyed by a one-character model number.
 */
package pelvatia.kdc.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class KDCConstants {

    /**
     * Multiplied by the 10 ms of PAUSE_BETWEEN_BYTE_IO, 50 pauses add up to a wait of about 500
     * ms.
     */
    static final int MAX_NUMBER_OF_PAUSES_BETWEEN_BYTE_IO = 50; // Maximum number of pauses before giving up.
    static final int MAX_NUMBER_OF_PAUSES_BEFORE_SENDING_DATA = 50; // Maximum number of pauses before giving up.
    /**
     * Unlike the package-private byte-I/O limits, these two limits are public; 300 pauses of 10 ms
     * each come to roughly 3 seconds.
     */
    public static final int MAX_NUMBER_OF_PAUSES_FOR_WAKEUP_COMMAND = 300; // Maximum number of pauses before giving up.
    public static final int MAX_NUMBER_OF_PAUSES_FOR_CHECK_CONNECTIONCONFIRM = 300; // Maximum number of pauses before giving up.
    /**
     * At 10 ms per pause this allows about 3 seconds; the "long" variant below allows 500 × 10 ms,
     * about 5 seconds.
     */
    static final int MAX_NUMBER_OF_PAUSES_BETWEEN_BYTE_IO_WAITING_FOR_A_COMMAND = 300; // Max iNumber of pauses before giving up.
    static final int MAX_NUMBER_OF_PAUSES_BETWEEN_BYTE_IO_WAITING_LONG_FOR_A_COMMAND = 500; // Max iNumber of long pauses before giving up.
    /**
     * At 10 ms per pause, 200 pauses give about 2 seconds between chunks.
     */
    static final int MAX_NUMBER_OF_PAUSES_BETWEEN_BYTE_IO_WAITING_FOR_MORE_INPUT = 200; // Max number of pauses between chunks of input.
    /**
     * This is the unit that the byte-I/O pause counts above are multiplied by, so changing it
     * scales every one of those timeouts together.
     */
    static final int PAUSE_BETWEEN_BYTE_IO = 10; // Number of milliseconds for each pause.
    public static final int PAUSE_BETWEEN_CHECK_CONNECTIONCONFIRM = 10; // Number of milliseconds for each pause.
    public static final int PAUSE_BETWEEN_WAKEUP_COMMAND = 10; // Number of milliseconds for each pause.

    /**
     * The seven states have distinct values from 0 to 6, so an int state can be compared with ==
     * against these names; the XP67 state follows FAILED rather than CONNECTED.
     */
    public static final int CONNECTION_STATE_NONE = 0;
    public static final int CONNECTION_STATE_LISTEN = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_STATE_LOST = 4;
    public static final int CONNECTION_STATE_FAILED = 5;
    public static final int CONNECTION_STATE_CONNECTED_XP67 = 6;

    /**
     * The constructor is private and no method creates an instance, so the class is used only
     * through its static fields and nested types.
     */
    private KDCConstants() {}

    /**
     * Each option has a bit position in either the bitC group or the bitL group. The two-argument
     * constructor builds the first 18 entries with bitC -1. The one-argument constructor builds
     * the other 48 with bitL -1. The same number can appear in both groups; for example, bitL 22
     * is I2OF5_VERIFY_CHECK_DIGIT and bitC 22 is TELEPEN_AIM_OUTPUT_AIM. A lookup must therefore
     * use the getter for the matching group.
     */
    public enum BarcodeOption
    {
        CODABAR_NO_START_STOP_CHARS(-1, 0),
        REVERSE_DIRECTION(-1, 4),
        UPCE_AS_UPCA(-1, 9),
        EAN8_AS_EAN13(-1, 10),
        UPCE_AS_EAN13(-1, 11),
        RETURN_CHECK_DIGIT(-1, 12),
        VERIFY_CHECK_DIGIT(-1, 13),
        WIDE_SCAN_ANGLE(-1, 14),
        HIGH_FILTER_MODE(-1, 15),
        UPCA_AS_EAN13(-1, 19),
        I2OF5_VERIFY_CHECK_DIGIT(-1, 22),
        CODE39_VERIFY_CHECK_DIGIT(-1, 23),
        I2OF5_RETURN_CHECK_DIGIT(-1, 26),
        CODE39_RETURN_CHECK_DIGIT(-1, 27),
        UPCE_RETURN_CHECK_DIGIT(-1, 28),
        UPCA_RETURN_CHECK_DIGIT(-1, 29),
        EAN8_RETURN_CHECK_DIGIT(-1, 30),
        EAN13_RETURN_CHECK_DIGIT(-1, 31),
        CODABAR_TRANSMIT_START_STOP(0),
        CODABAR_CHECK_DIGIT_VERIFY_NO_TRANSMIT(1),
        CODABAR_CHECK_DIGIT_VERIFY_TRANSMIT(2),
        CODABAR_CONCATENATION_ON(3),
        CODABAR_CONCATENATION_REQUIRE(4),
        CODE39_TRANSMIT_START_STOP(8),
        CODE39_CHECK_DIGIT_VERIFY_NO_TRANSMIT(9),
        CODE39_CHECK_DIGIT_VERIFY_TRANSMIT(10),
        CODE39_APPEND_ON(11),
        CODE39_FULL_ASCII_ON(12),
        I2OF5_CHECK_DIGIT_VERIFY_NO_TRANSMIT(16),
        I2OF5_CHECK_DIGIT_VERIFY_TRANSMIT(17),
        CODE11_CHECK_DIGIT(20),
        CODE128_ISBT_CONCATENATION_ON(21),
        TELEPEN_AIM_OUTPUT_AIM(22),
        POSI_CODE_AB_LIMITED_A_ON(30),
        POSI_CODE_AB_LIMITED_B_ON(31),
        UPCA_CHECK_DIGIT_VERIFY(32),
        UPCA_NUMBER_SYSTEM_ON(33),
        UPCA_2DIGIT_ADDENDA_ON(34),
        UPCA_5DIGIT_ADDENDA_ON(35),
        UPCA_ADDENDA_REQUIRED(36),
        UPCA_ADDENDA_SEPARATOR_ON(37),
        UPCA_EXTENDED_COUPON_CODE_ON(38),
        UPCE_EXPAND_ON(39),
        UPCE_ADDENDA_REQUIRED(40),
        UPCE_ADDENDA_SEPARATOR_ON(41),
        UPCE_CHECK_DIGIT_ON(42),
        UPCE_NUMBER_SYSTEM_ON(43),
        UPCE_2DIGIT_ADDENDA_ON(44),
        UPCE_5DIGIT_ADDENDA_ON(45),
        EAN13_CHECK_DIGIT_VERIFY(46),
        EAN13_2DIGIT_ADDENDA_ON(47),
        EAN13_5DIGIT_ADDENDA_ON(48),
        EAN13_ADDENDA_REQUIRED(49),
        EAN13_ADDENDA_SEPARATOR_ON(50),
        EAN13_ISBN_TRANSLATOR_ON(51),
        POSTNET_CHECK_DIGIT_TRANSMIT(52),
        PLANETCODE_CHECK_DIGIT_TRANSMIT(53),
        EAN8_VERIFY_CHECK_DIGIT(54),
        EAN8_2DIGIT_ADDENDA_ON(55),
        EAN8_5DIGIT_ADDENDA_ON(56),
        EAN8_ADDENDA_REQUIRED(57),
        EAN8_ADDENDA_SEPARATOR_ON(58),
        MSI_VERIFY_CHECK_CHARACTER_TRANSMIT(59),
        MSI_VERSION_ON(60),
        MSI_128_EMULATION(61),
        MSI_RSS_EMULATION(62);

        /**
         * -1 in either field marks that the option has no position in that group.
         */
        private int _bitC;
        private int _bitL;

        private BarcodeOption(int bitC, int bitL) { _bitC = bitC; _bitL = bitL; }
        /**
         * Delegates with bitL fixed at -1, so options built this way exist only in the bitC group.
         */
        private BarcodeOption(int bitC) { this(bitC, -1); }

        int GetBitC()
        {
            return _bitC;
        }
        int GetBitL()
        {
            return _bitL;
        }

        /**
         * Returns the first option in declaration order whose bitC equals the argument, or null if
         * none matches. Passing -1 does not give null; it matches the first bitL-only entry,
         * CODABAR_NO_START_STOP_CHARS.
         */
        static BarcodeOption GetBarcodeOptionBitC(int bitC)
        {
            for(BarcodeOption bcOption : BarcodeOption.values())
            {
                if(bcOption.GetBitC() == bitC)
                    return bcOption;
            }

            return null;
        }
        /**
         * Works like the bitC lookup, on bitL. Passing -1 returns CODABAR_TRANSMIT_START_STOP, the
         * first entry built with the one-argument constructor.
         */
        static BarcodeOption GetBarcodeOptionBitL(int bitL)
        {
            for(BarcodeOption bcOption : BarcodeOption.values())
            {
                if(bcOption.GetBitL() == bitL)
                    return bcOption;
            }

            return null;
        }
        /**
         * Counts every constant in both groups, 66 in total. That is neither the 48 entries with a
         * bitC nor the 18 with a bitL.
         */
        static int Count()
        {
            return BarcodeOption.values().length;
        }
        /**
         * Returns a new list of the 48 options that have a bitC. Their declaration order is
         * already ascending by bitC (0, 1, 2, 3, 4, 8, ... 62), so no sort is done here.
         */
        static ArrayList<BarcodeOption> GetAllBarcodeOptionsBitC()
        {
            ArrayList<BarcodeOption> bcOptions = new ArrayList<>();

            for (BarcodeOption curBCO : BarcodeOption.values())
            {
                if (curBCO.GetBitC() != -1)
                    bcOptions.add(curBCO);
            }

            return bcOptions;
        }
        /**
         * Returns a new list of the 18 bitL options. They are declared in ascending bitL order (0,
         * 4, 9, 10 ... 31), so the list comes out sorted without an explicit sort.
         */
        static ArrayList<BarcodeOption> GetAllBarcodeOptionsBitL()
        {
            ArrayList<BarcodeOption> bcOptions = new ArrayList<>();

            for (BarcodeOption curBCO : BarcodeOption.values())
            {
                if (curBCO.GetBitL() != -1)
                    bcOptions.add(curBCO);
            }

            return bcOptions;
        }

    }
    /**
     * Enum compareTo orders constants by declaration position, so this comparator sorts
     * symbologies in the order they are declared, not by bitC or bitL. Because it is a non-static
     * inner class, creating one requires an enclosing KDCConstants instance.
     */
    class SymbologyComparator implements Comparator<Symbology>
    {
        @Override
        public int compare(Symbology lhs, Symbology rhs)
        {
            return lhs.compareTo(rhs);
        }
    }
    /**
     * Each symbology carries a bitC position, a bitL position (-1 for none), a display name used
     * for name lookups, and a type group from 1 to 4. Group 2 uses bitC 32–42, group 3 uses bitC
     * 44–52 and group 4 uses bitC 56–61. There are gaps at 25–31, 43 and 53–55. The last six
     * entries have no position in either group, so they can be reached only by name or by direct
     * reference.
     */
    public enum Symbology
    {
		/**
		 * The first nine entries have no bitC, so they appear only in the bitL list, if at all;
		 * the four ...WADDON entries have neither position.
		 */
		UPCE(-1,3,"UPCE",1),
		CODE35(-1,11,"Code 35",1),
		BOOKLANDEAN(-1,14,"BooklandEAN",1),
		EAN13WADDON(-1,-1,"EAN13wAddon",1),
		EAN8WADDON(-1,-1,"EAN8wAddon",1),
		UPCAWADDON(-1,-1,"UPCAwAddon",1),
		UPCEWADDON(-1,-1,"UPCEwAddon",1),
		GS1128(-1,9,"GS1-128",1),
		ITF14(-1,5,"ITF 14",1),
		CODABAR(0,8,"Codabar",1),
		CODE11(1,-1,"Code 11",1),
		CODE32(2,-1,"Code 32",1),
		CODE39(3,4,"Code 39",1),
		CODE93(4,10,"Code 93",1),
		CODE128(5,6,"Code 128",1),
		EAN8(6,1,"EAN-8",1),
		EAN13(7,0,"EAN-13",1),
		GS1_COMPOSIT(8,-1,"GS1 Composit",1),
		I2OF5(9,7,"I2of5",1),
		MATRIX2OF5(10,-1,"Matrix 2of5",1),
		MSI(11,-1,"MSI",1),
		PLESSEY_CODE(12,-1,"Plessey",1),
		POSICODE(13,-1,"PosiCode",1),
		GS1_OMNI(14,15,"GS1 Omni",1),
		GS1_LIMITED(15,16,"GS1 Limited",1),
		GS1_EXPANDED(16,17,"GS1 Expanded",1),
		S2OF5IND(17,-1,"S2of5 Ind",1),
		S2OF5IATA(18,-1,"S20f5 IATA",1),
		TCL39(19,-1,"TCL39",1),
		TELEPEN(20,-1,"Telepen",1),
		TRIOPTIC(21,-1,"Trioptic",1),
		UPCA(22,2,"UPCA",1),
		UPCE0(23,-1,"UPCE0",1),
		UPCE1(24,-1,"UPCE1",1),
		AZTEC_CODE(32,-1,"Aztec Code",2),
		AZTEC_RUNES(33,-1,"Aztec Runes",2),
		CODABLOCK_F(34,-1,"Codablock F",2),
		CODE16K(35,-1,"Code 16K",2),
		CODE49(36,-1,"Code 49",2),
		DATA_MATRIX(37,-1,"Data Matrix",2),
		MAXICODE(38,-1,"Maxi Code",2),
		MICROPDF417(39,-1,"MicroPDF417",2),
		PDF417(40,-1,"PDF417",2),
		QR_CODE(41,-1,"QR Code",2),
		HANXIN(42,-1,"HanXin Code",2),
		POSTNET(44,-1,"Postnet",3),
		PLANET_CODE(45,-1,"Planet Code",3),
		BRITISH_POST(46,-1,"UK Post",3),
		CANADIAN_POST(47,-1,"Canada Post",3),
		KIX_POST(48,-1,"KIX Post",3),
		AUSTRALIAN_POST(49,-1,"Aus Post",3),
		JAPANESE_POST(50,-1,"Japan Post",3),
		CHINA_POST(51,-1,"China Post",3),
		KOREA_POST(52,-1,"Korea Post",3),
		OCR_OFF(56,-1,"OCR Off",4),
		OCR_A(57,-1,"OCR A",4),
		OCR_B(58,-1,"OCR B",4),
		OCR_US_CURRENCY(59,-1,"OCR USC",4),
		OCR_MICR_E13B(60,-1,"OCR MICR",4),
		OCR_SEMI_FONT(61,-1,"OCR SEMI",4),
		/**
		 * These six entries have -1 for both positions and appear in neither GetAllSymbologies
		 * list; GetSymbology("No Read") is one way to reach them.
		 */
		UNDEFINED(-1,-1,"UNDEFINED",1),
		OCR(-1,-1,"OCR",1),
		VERICODE(-1,-1,"VeriCode",1),
		GS1_DATABAR(-1,-1,"GS1 Databar",1),
		NO_READ(-1,-1,"No Read",1),
		DRIVER_LICENSE(-1,-1,"Driver License",1);

        private int _bitC;
        private int _bitL;
        private String _name;
        /**
         * Group number: 1 for the first block and the trailing entries, 2, 3 and 4 for the later
         * blocks as declared.
         */
        private int _type;

        private Symbology(int bitC, int bitL, String name, int type) { _bitC = bitC; _bitL = bitL; _name = name; _type = type; }

        int GetBitC()
        {
            return _bitC;
        }
        int GetBitL()
        {
            return _bitL;
        }
        public String GetName()
        {
            return _name;
        }
        int GetType()
        {
            return _type;
        }

        /**
         * Returns the first match in declaration order, or null. An argument of -1 matches UPCE,
         * the first entry without a bitC, rather than returning null.
         */
        static Symbology GetSymbologyBitC(int bitC)
        {
            for(Symbology sym : Symbology.values())
            {
                if(sym.GetBitC() == bitC)
                    return sym;
            }

            return null;
        }
        /**
         * Returns the first match in declaration order, or null. An argument of -1 returns
         * EAN13WADDON, the first entry whose bitL is -1.
         */
        static Symbology GetSymbologyBitL(int bitL)
        {
            for(Symbology sym : Symbology.values())
            {
                if(sym.GetBitL() == bitL)
                    return sym;
            }

            return null;
        }
        /**
         * Matches the display name, not the constant name, ignoring case. "code 39" returns
         * CODE39, but "CODE39" returns null because the stored name contains a space. A null
         * argument makes equalsIgnoreCase return false for every entry, so the result is null.
         */
        static Symbology GetSymbology(String name)
        {
            for(Symbology sym : Symbology.values())
            {
                if(sym.GetName().equalsIgnoreCase(name))
                    return sym;
            }

            return null;
        }
        /**
         * The result keeps declaration order, which is already ascending by bitC from CODABAR at 0
         * to OCR_SEMI_FONT at 61.
         */
        static ArrayList<Symbology> GetAllSymbologiesBitC()
        {
            ArrayList<Symbology> symbologies = new ArrayList<>();

            for (Symbology curSym : Symbology.values())
            {
                if (curSym.GetBitC() != -1)
                    symbologies.add(curSym);
            }

            return symbologies;
        }
        /**
         * The bitL values are not declared in ascending order (UPCE 3, CODE35 11, BOOKLANDEAN 14,
         * GS1128 9 ...), so the list is sorted after filtering. It starts EAN13 0, EAN8 1, UPCA 2,
         * UPCE 3. Because bitL 12 and 13 are unused, from BOOKLANDEAN (14) onward the list index
         * no longer equals bitL.
         */
        static ArrayList<Symbology> GetAllSymbologiesBitL()
        {
            ArrayList<Symbology> symbologies = new ArrayList<>();

            for (Symbology curSym : Symbology.values())
            {
                if (curSym.GetBitL() != -1)
                    symbologies.add(curSym);
            }

            // The three-way comparison gives the same result as Integer.compare and avoids
            // subtraction. Collections.sort is stable, although every bitL kept here is distinct
            // anyway.
            Collections.sort(symbologies, new Comparator<Symbology>() {
                @Override
                public int compare(Symbology obj1, Symbology obj2) {
                    // Ascending order by bitL
                    return (obj1.GetBitL()  < obj2.GetBitL() ? -1 : (obj1.GetBitL() == obj2.GetBitL() ? 0 : 1));
                }
            });
            return symbologies;
        }
        /**
         * Includes all 66 constants, including the entries with no bitC or bitL.
         */
        static int Count()
        {
            return Symbology.values().length;
        }
    }
    /**
     * Tags carry codes 112 to 125 in consecutive order, plus UNDEFINED at 0. The name string
     * equals the constant name. This enum has no code-to-tag lookup.
     */
    public enum NFCTag
    {
        NDEF_TYPE1(112, "NDEF_TYPE1"),
        NDEF_TYPE2(113, "NDEF_TYPE2"),
        RFID(114, "RFID"),
        CALYPSO(115, "CALYPSO"),
        MIFARE_4K(116, "MIFARE_4K"),
        TYPE_A(117, "TYPE_A"),
        TYPE_B(118, "TYPE_B"),
        FELICA(119, "FELICA"),
        JEWEL(120, "JEWEL"),
        MIFARE_1K(121, "MIFARE_1K"),
        MIFARE_UL_C(122, "MIFARE_UL_C"),
        MIFARE_UL(123, "MIFARE_UL"),
        MIFARE_DESFIRE(124, "MIFARE_DESFIRE"),
        ISO15693(125, "ISO15693"),
        UNDEFINED(0, "UNDEFINED");

        int _type;
        String _name;

        private NFCTag(int type, String name) { _type = type; _name = name; }

        public String GetName()
        {
            return _name;
        }
    }
    /**
     * Each code equals the constant's ordinal (0 to 5), and the lookup returns null for any other
     * value, such as 6 or -1.
     */
    public enum DisplayFormat
    {
        TYPE_TIME(0),
        TIME_BATTERY(1),
        TYPE_BATTERY(2),
        MEMORY(3),
        GPS(4),
        BARCODE_ONLY(5);

        private int _format;

        private DisplayFormat(int format) { _format = format; }
        /**
         * The instance getter and the static lookup below share a name and differ only in their
         * parameter list.
         */
        int GetDisplayFormat() { return _format; }

        static DisplayFormat GetDisplayFormat(int format)
        {
            for(DisplayFormat displayFormat : DisplayFormat.values())
            {
                if(displayFormat.GetDisplayFormat() == format)
                    return displayFormat;
            }

            return null;
        }

        static int Count()
        {
            return DisplayFormat.values().length;
        }
    }
    /**
     * Codes 0 to 2 match the ordinals; GetVolume(3) returns null.
     */
    public enum Volume
    {
        NONE(0),
        LOW(1),
        HIGH(2);

        private int _volume;

        private Volume(int volume) { _volume = volume; }

        int GetVolume()
        {
            return _volume;
        }

        static Volume GetVolume(int volume)
        {
            for(Volume vol : Volume.values())
            {
                if(vol.GetVolume() == volume)
                    return vol;
            }

            return null;
        }

        static int Count()
        {
            return Volume.values().length;
        }
    }
    /**
     * Covers 1 to 30 minutes, with each code equal to its minute count.
     */
    public enum BluetoothAutoPowerOffDelay
    {
        MINUTE_1(1),
        MINUTES_2(2),
        MINUTES_3(3),
        MINUTES_4(4),
        MINUTES_5(5),
        MINUTES_6(6),
        MINUTES_7(7),
        MINUTES_8(8),
        MINUTES_9(9),
        MINUTES_10(10),
        MINUTES_11(11),
        MINUTES_12(12),
        MINUTES_13(13),
        MINUTES_14(14),
        MINUTES_15(15),
        MINUTES_16(16),
        MINUTES_17(17),
        MINUTES_18(18),
        MINUTES_19(19),
        MINUTES_20(20),
        MINUTES_21(21),
        MINUTES_22(22),
        MINUTES_23(23),
        MINUTES_24(24),
        MINUTES_25(25),
        MINUTES_26(26),
        MINUTES_27(27),
        MINUTES_28(28),
        MINUTES_29(29),
        MINUTES_30(30);

        private int _minutes;

        private BluetoothAutoPowerOffDelay(int minutes) { _minutes = minutes; }

        int GetMinutes()
        {
            return _minutes;
        }

        /**
         * Never returns null. The input 7 returns MINUTES_7, while 0 or any negative input returns
         * MINUTES_5 rather than MINUTE_1, and 45 falls through the loop to MINUTES_30.
         */
        static BluetoothAutoPowerOffDelay GetBluetoothAutoPowerOffDelay(int minutes)
        {
            if(minutes < 1)
                return MINUTES_5;

            for(BluetoothAutoPowerOffDelay current : BluetoothAutoPowerOffDelay.values())
            {
                if( current._minutes == minutes)
                    return current;
            }

            return MINUTES_30;
        }
    }
    /**
     * Has no stored field: each constant's ordinal is its delay in seconds, with DISABLED at 0, so
     * inserting or reordering a constant shifts every code after it.
     */
    public enum BluetoothAutoPowerOnDelay
    {
        DISABLED,
        SECOND_1,
        SECONDS_2,
        SECONDS_3,
        SECONDS_4,
        SECONDS_5,
        SECONDS_6,
        SECONDS_7,
        SECONDS_8,
        SECONDS_9,
        SECONDS_10;

        /**
         * Clamps instead of returning null. A negative input returns DISABLED, 0 to 10 return the
         * constant with that ordinal (3 gives SECONDS_3), and anything above 10, such as 25,
         * returns SECONDS_10.
         */
        static BluetoothAutoPowerOnDelay GetBluetoothAutoPowerOnDelay(int delay)
        {

            if(delay < 0)
                return DISABLED;

            for(BluetoothAutoPowerOnDelay current : BluetoothAutoPowerOnDelay.values())
            {
                if( current.ordinal() == delay)
                    return current;
            }

            return SECONDS_10;
        }
    }
    /**
     * Values are milliseconds and are not contiguous. The lookup needs an exact match, so 40
     * returns null, not the nearest delay.
     */
    enum HIDInterDelay
    {
        DISABLED(0),
        MSECS_10(10),
        MSECS_20(20),
        MSECS_30(30),
        MSECS_50(50),
        MSECS_100(100);

        private int _hidInterDelay;

        private HIDInterDelay(int delay) { _hidInterDelay = delay; }

        int GetHIDInterDelay()
        {
            return _hidInterDelay;
        }

        static HIDInterDelay GetHIDInterDelay(int delay)
        {
            for(HIDInterDelay interDelay : HIDInterDelay.values())
            {
                if(interDelay.GetHIDInterDelay() == delay)
                    return interDelay;
            }

            return null;
        }

        static int Count()
        {
            return HIDInterDelay.values().length;
        }
    }
    /**
     * Values are seconds with gaps at 4 and 6–9, so GetHIDInitialDelay(4) returns null.
     */
    enum HIDInitialDelay
    {
        DISABLED(0),
        SECOND_1(1),
        SECONDS_2(2),
        SECONDS_3(3),
        SECONDS_5(5),
        SECONDS_10(10);

        private int _hidInitialDelay;

        private HIDInitialDelay(int delay) { _hidInitialDelay = delay; }

        int GetHIDInitialDelay()
        {
            return _hidInitialDelay;
        }

        static HIDInitialDelay GetHIDInitialDelay(int delay)
        {
            for(HIDInitialDelay initialDelay : HIDInitialDelay.values())
            {
                if(initialDelay.GetHIDInitialDelay() == delay)
                    return initialDelay;
            }

            return null;
        }

        static int Count()
        {
            return HIDInitialDelay.values().length;
        }
    }
    /**
     * Values are minutes. 6 to 9 and 11 to 14 are absent and return null from the lookup.
     */
    enum HIDAutolockTime
    {
        DISABLED(0),
        MINUTE_1(1),
        MINUTES_2(2),
        MINUTES_3(3),
        MINUTES_4(4),
        MINUTES_5(5),
        MINUTES_10(10),
        MINUTES_15(15);

        private int _hidAutolockTime;

        private HIDAutolockTime(int delay) { _hidAutolockTime = delay; }

        int GetHIDAutolockTime()
        {
            return _hidAutolockTime;
        }

        static HIDAutolockTime GetHIDAutolockTime(int time)
        {
            for(HIDAutolockTime autolockTime : HIDAutolockTime.values())
            {
                if(autolockTime.GetHIDAutolockTime() == time)
                    return autolockTime;
            }

            return null;
        }

        static int Count()
        {
            return HIDAutolockTime.values().length;
        }
    }
    /**
     * Codes 0 to 4 equal the ordinals; any other code gives null.
     */
    public enum HIDKeyboard
    {
        ENGLISH(0),
        GERMAN(1),
        FRENCH(2),
        ITALIAN(3),
        SPANISH(4);

        private int _hidKeyboard;
        private HIDKeyboard(int keyboard) { _hidKeyboard = keyboard; }

        int GetHIDKeyboard()
        {
            return _hidKeyboard;
        }

        static HIDKeyboard GetHIDKeyboard(int lang)
        {
            for(HIDKeyboard keyboard : HIDKeyboard.values())
            {
                if(keyboard.GetHIDKeyboard() == lang)
                    return keyboard;
            }

            return null;
        }

        static int Count()
        {
            return HIDKeyboard.values().length;
        }
    }
    /**
     * NONE, PREFIX and SUFFIX are 0, 1 and 2. Unmatched codes return null.
     */
    public enum AIMIDStatus
    {
        NONE(0),
        PREFIX(1),
        SUFFIX(2);

        private int _aimIdStatus;

        private AIMIDStatus(int status) { _aimIdStatus = status; }

        int GetAIMIDStatus()
        {
            return _aimIdStatus;
        }

        static AIMIDStatus GetAIMIDStatus(int status)
        {

            for(AIMIDStatus aimIdStatus : AIMIDStatus.values())
            {
                if(aimIdStatus.GetAIMIDStatus() == status)
                    return aimIdStatus;
            }

            return null;
        }
        static int Count()
        {
            return AIMIDStatus.values().length;
        }

    }
    /**
     * The code is the ordinal, so FONT8X8 is 0 and FONT32X32 is 7. Values outside 0 to 7 return
     * null, and reordering the list would change every code.
     */
    public enum FontSize
    {
        FONT8X8,
        FONT10X16,
        FONT16X16,
        FONT16X24,
        FONT16X32,
        FONT24X24,
        FONT24X32,
        FONT32X32;

        static FontSize GetFontSize(int font)
        {
            for(FontSize current : FontSize.values())
            {
                if(current.ordinal() == font)
                    return current;
            }

            return null;
        }
    }
    /**
     * Explicit codes 0 to 4; the lookup is an exact match that returns null otherwise.
     */
    public enum MemoryConfiguration
    {
        MEMORY_0P5M_3P5M(0),
        MEMORY_1M_3M(1),
        MEMORY_2M_2M(2),
        MEMORY_3M_1M(3),
        MEMORY_4M_0M(4);

        private int _memoryConfiguration;

        private MemoryConfiguration(int level) { _memoryConfiguration = level; }

        int GetMemoryConfiguration()
        {
            return _memoryConfiguration;
        }

        static MemoryConfiguration GetMemoryConfiguration(int level)
        {
            for(MemoryConfiguration current : MemoryConfiguration.values())
            {
                if(current.GetMemoryConfiguration() == level)
                    return current;
            }

            return null;
        }
    }
    /**
     * Two modes, 0 and 1; any other value gives null.
     */
    public enum GPSPowerMode
    {
        NORMAL(0),
        SAVE(1);

        private int _mode;

        private GPSPowerMode(int mode) { _mode = mode; }
        int GetGPSPowerMode() { return _mode; }

        static GPSPowerMode GetGPSPowerMode(int gpsMode)
        {
            for(GPSPowerMode current : GPSPowerMode.values())
            {
                if(current.GetGPSPowerMode() == gpsMode)
                    return current;
            }

            return null;
        }
    }
    /**
     * The stored value is a depth of 1 or 8. Any other depth, for example 4, yields null from the
     * lookup.
     */
    enum PixelDepth
    {
        BLACK_WHITE(1),
        GREY_SCALE(8);

        private int _depth;

        private PixelDepth(int depth) { _depth = depth; }

        int GetPixelDepth() { return _depth; }

        static PixelDepth GetPixelDepth(int depth)
        {
            for(PixelDepth pixelDepth : PixelDepth.values())
            {
                if(pixelDepth.GetPixelDepth() == depth)
                    return pixelDepth;
            }

            return null;
        }
    }
    /**
     * The lookup recognizes only the two explicit codes, 6 and 8; 7 or any other value returns
     * null.
     */
    enum ImagerFormat
    {
        JPEG(6),
        BMP(8);

        private int _format;

        private ImagerFormat(int format) { _format = format; }

        int GetImagerFormat() { return _format; }

        static ImagerFormat GetImagerFormat(int format)
        {
            for(ImagerFormat imagerFormat : ImagerFormat.values())
            {
                if(imagerFormat.GetImagerFormat() == format)
                    return imagerFormat;
            }

            return null;
        }
    }
    /**
     * Modes 0 and 1; Count returns 2.
     */
    public enum OperationMode
    {
        NORMAL(0),
        APPLICATION(1);

        private int _mode;

        private OperationMode(int mode) { _mode = mode; }
        int GetMode() { return _mode; }

        static OperationMode GetOperationMode(int opMode)
        {
            for(OperationMode current : OperationMode.values())
            {
                if(current.GetMode() == opMode)
                    return current;
            }

            return null;
        }
        static int Count() { return OperationMode.values().length; }
    }
    /**
     * Every value is stored in seconds, including the minute entries: MINUTE_1 holds 60 and
     * MINUTES_10 holds 600.
     */
    public enum SleepTimeout
    {
        DISABLED(0),
        SECOND_1(1),
        SECONDS_2(2),
        SECONDS_3(3),
        SECONDS_4(4),
        SECONDS_5(5),
        SECONDS_10(10),
        SECONDS_20(20),
        SECONDS_30(30),
        MINUTE_1(60),
        MINUTES_2(120),
        MINUTES_5(300),
        MINUTES_10(600);

        private int _seconds;

        private SleepTimeout(int seconds) { _seconds = seconds; }

        int GetSleepTimeout() { return _seconds; }

        /**
         * Takes seconds, so 60 returns MINUTE_1 while 1 returns SECOND_1. A value between entries,
         * such as 15, returns null.
         */
        static SleepTimeout GetSleepTimeout(int seconds)
        {
            for(SleepTimeout sleepTimeout : SleepTimeout.values())
            {
                if(sleepTimeout._seconds == seconds)
                    return sleepTimeout;
            }

            return null;
        }
    }

    /**
     * Has no code field or lookup, so any numeric form of a protocol would come from its ordinal
     * (UDP 0 to HTTP_POST 3).
     */
    public enum WiFiProtocol
    {
        UDP,
        TCP,
        HTTP_GET,
        HTTP_POST
    }
    /**
     * The code is the ordinal, CONTINUOUS 0 to EXTRA_LONG 4; anything else yields null.
     */
    public enum RereadDelay
    {
        CONTINUOUS,
        SHORT,
        MEDIUM,
        LONG,
        EXTRA_LONG;

        static RereadDelay GetRereadDelay(int delay)
        {
            for(RereadDelay rereadDelay : RereadDelay.values())
            {
                if(rereadDelay.ordinal() == delay)
                    return rereadDelay;

            }

            return null;
        }
    }
    /**
     * Has no code field or lookup in this class.
     */
    public enum ButtonLockType
    {
        SCAN_BUTTON_ONLY,
        UP_DOWN_SCAN,
        ALL_BUTTONS
    }

    /**
     * The code is the ordinal, so CRnLF is 4; codes outside 0 to 4 give null.
     */
    public enum RecordDelimiter
    {
        NONE,
        LF,
        CR,
        TAB,
        CRnLF;

        static RecordDelimiter GetRecordDelimiter(int delimiter)
        {
            for(RecordDelimiter ofInterest : RecordDelimiter.values())
            {
                if(ofInterest.ordinal() == delimiter)
                    return ofInterest;
            }

            return null;
        }
    }
    /**
     * Ordinal codes 0 to 4, with NONE at 0.
     */
    public enum DataDelimiter
    {
        NONE,
        TAB,
        SPACE,
        COMMA,
        SEMICOLON;

        static DataDelimiter GetDataDelimiter(int delimiter)
        {
            for(DataDelimiter ofInterest : DataDelimiter.values())
            {
                if(ofInterest.ordinal() == delimiter)
                    return ofInterest;
            }

            return null;
        }
    }
    /**
     * Each ordinal equals the level number, from NONE 0 to FOUR 4.
     */
    enum SecurityLevel
    {
        NONE,
        ONE,
        TWO,
        THREE,
        FOUR;

        static SecurityLevel GetSecurityLevel(int level)
        {
            for(SecurityLevel security : SecurityLevel.values())
            {
                if(security.ordinal() == level)
                    return security;
            }

            return null;
        }
    }
    /**
     * The code is the ordinal, not the key length. GetAESBitLengths(2) returns AES_256_BITS, while
     * GetAESBitLengths(128) returns null.
     */
    public enum AESBitLengths
    {
        AES_128_BITS,
        AES_192_BITS,
        AES_256_BITS;

        static AESBitLengths GetAESBitLengths(int bitLength)
        {
            for(AESBitLengths aesBitLengths : AESBitLengths.values())
            {
                if(aesBitLengths.ordinal() == bitLength)
                    return aesBitLengths;
            }

            return null;
        }
    }
    /**
     * 0 is NORMAL_TEXT and 1 is REVERSE_TEXT; other values give null.
     */
    public enum MessageTextAttribute
    {
        NORMAL_TEXT,
        REVERSE_TEXT;

        static MessageTextAttribute GetMessageTextAttribute(int attribute)
        {
            for(MessageTextAttribute messageTextAttribute : MessageTextAttribute.values())
            {
                if(messageTextAttribute.ordinal() == attribute)
                    return messageTextAttribute;
            }

            return null;
        }
    }
    /**
     * Six states coded 0 to 5 by ordinal. Each LED has separate off and on codes, and the last two
     * act on both.
     */
    public enum LEDState
    {
        GREEN_LED_OFF,
        GREEN_LED_ON,
        RED_LED_OFF,
        RED_LED_ON,
        BOTH_LED_OFF,
        BOTH_LED_ON;

        static LEDState GetLEDState(int state)
        {
            for(LEDState current : LEDState.values())
            {
                if(current.ordinal() == state)
                    return current;
            }

            return null;
        }
    }
    /**
     * The lookup is named GetActionFlag: 0 returns ERASE, 1 returns SELECT, and anything else
     * returns null.
     */
    public enum PartialDataAction
    {
        ERASE,
        SELECT;

        static PartialDataAction GetActionFlag(int flag)
        {
            for(PartialDataAction action : PartialDataAction.values())
            {
                if(action.ordinal() == flag)
                    return action;
            }

            return null;
        }
    }
    /**
     * Ordinal codes 0 to 2; the lookup's parameter is named position but is compared with the
     * ordinal.
     */
    public enum MSRCardType
    {
        ISO,
        OTHER_1,
        AAMVA;

        static MSRCardType GetMSRCardType(int position)
        {
            for(MSRCardType current : MSRCardType.values())
            {
                if(current.ordinal() == position)
                    return current;
            }

            return null;
        }
    }
    /**
     * 0 is NONE and 1 is AES; other values give null.
     */
    public enum MSRDataEncryption
    {
        NONE,
        AES;

        static MSRDataEncryption GetMSRDataEncryption(int mode)
        {
            for(MSRDataEncryption current : MSRDataEncryption.values())
            {
                if(current.ordinal() == mode)
                    return current;
            }

            return null;
        }
    }
    /**
     * PAYLOAD is 0 and PACKET is 1.
     */
    public enum MSRDataType
    {
        PAYLOAD,
        PACKET;

        static MSRDataType GetMSRDataType(int type)
        {
            for(MSRDataType current : MSRDataType.values())
            {
                if(current.ordinal() == type)
                    return current;
            }

            return null;
        }
    }
    /**
     * Eight separators coded 0 to 7 by ordinal; CRLF is 6, and 8 or more returns null.
     */
    public enum MSRTrackSeparator
    {
        NONE,
        SPACE,
        COMMA,
        SEMICOLON,
        CR,
        LF,
        CRLF,
        TAB;

        static MSRTrackSeparator GetMSRTrackSeparator(int separator)
        {
            for(MSRTrackSeparator current : MSRTrackSeparator.values())
            {
                if(current.ordinal() == separator)
                    return current;
            }

            return null;
        }
    }
    /**
     * Each constant stores a letter code, not an ordinal.
     */
    enum PasswordValue
    {
        UP('U'),
        DOWN('D'),
        SCAN('S');

        char _value;
        PasswordValue(char value) { _value = value; }

        /**
         * Matching is case-sensitive, so 'u' returns null.
         */
        static PasswordValue GetPasswordValue(char value)
        {
            switch(value)
            {
                case 'U': return UP;
                case 'D': return DOWN;
                case 'S': return SCAN;
                default: break;
            }

            return null;
        }
        /**
         * Compares the int with the char codes, so 85 returns UP, 68 returns DOWN and 83 returns
         * SCAN. A char argument selects the char overload, and an int selects this one.
         */
        static PasswordValue GetPasswordValue(int value)
        {
            switch(value)
            {
                case 'U': return UP;
                case 'D': return DOWN;
                case 'S': return SCAN;
                default: break;
            }

            return null;
        }

        char GetPasswordValue() { return _value; }
        /**
         * Returns the stored letter widened to int: 85, 68 or 83 for the three constants. A _value
         * outside the three cases yields the code of '0', which is 48.
         */
        int GetPasswordIntValue()
        {
            switch(_value)
            {
                case 'U': return 'U';
                case 'D': return 'D';
                case 'S': return 'S';
                default:  return '0';
            }
        }
    }
    /**
     * Ordinal codes 0 to 3; anything else returns null.
     */
    enum HIDControlCharacter
    {
        DISABLE,
        ALT_NUMPAD,
        CNTL_CHAR,
        REPLACE_TO_PIPE;

        static HIDControlCharacter GetHIDControlCharacter(int cntlAlt)
        {
            for(HIDControlCharacter cntl : HIDControlCharacter.values())
            {
                if(cntl.ordinal() == cntlAlt)
                    return cntl;
            }

            return null;
        }
    }
    /**
     * The code is the ordinal, NONE 0 through UP_ARROW 8.
     */
    public enum DataTerminator
    {
        NONE,
        CR,
        LF,
        CRLF,
        TAB,
        RIGHT_ARROW,
        LEFT_ARROW,
        DOWN_ARROW,
        UP_ARROW;

        /**
         * The bytes are decoded with the platform default charset and then parsed as a decimal
         * number, so the bytes of "3" give CRLF. A null array throws from the String constructor
         * before the catch below can handle it.
         */
        static DataTerminator GetDataTerminator(byte[] terminator)
        {
            return GetDataTerminator(new String(terminator));
        }
        static DataTerminator GetDataTerminator(String terminator)
        {
            // Integer.parseInt accepts "03" and "+3", both giving CRLF. It rejects " 3", "" and
            // null, and those cases end in the catch and return null.
            try
            {
                int termInt = Integer.parseInt(terminator);
                return GetDataTerminator(termInt);
            }
            catch (Exception ex)
            {
                return null;
            }
        }
        /**
         * Number lookup by ordinal: 0 to 8 map to constants, and any other number returns null.
         */
        static DataTerminator GetDataTerminator(int terminator)
        {
            for (DataTerminator current : DataTerminator.values())
            {
                if (current.ordinal() == terminator)
                    return current;
            }

            return null;
        }
    }
    /**
     * 0 is BARCODE_ONLY and 1 is PACKET_DATA.
     */
    public enum DataFormat
    {
        BARCODE_ONLY,
        PACKET_DATA;

        static DataFormat GetDataFormat(int format)
        {
            for(DataFormat current : DataFormat.values())
            {
                if(current.ordinal() == format)
                    return current;
            }

            return null;
        }
    }
    /**
     * Ordinal codes 0 to 4. This lookup is public, unlike most lookups in this class.
     */
    public enum DataProcess
    {
        WEDGE_ONLY,
        WEDGE_STORE_ALWAYS,
        STORE_ONLY,
        STORE_IF_SENT,
        STORE_IF_NOT_SENT;
        
        public static DataProcess GetDataProcess(int process)
        {
            for(DataProcess current : DataProcess.values())
            {
                if(current.ordinal() == process)
                    return current;
            }
            
            return null;
        }
    }
    /**
     * No lookup; the three tracks are distinguished only by constant or ordinal.
     */
    public enum MSRTrack
    {
        TRACK1,
        TRACK2,
        TRACK3
    }
    /**
     * No code mapping here; UNKNOWN is ordinal 0.
     */
    public enum DataType
	{
		UNKNOWN,
		BARCODE,
		MSR,
		NFC,
		GPS,
		POS_MSR,
		POS_PINBLOCK,
		POS_EMV;
	}
    /**
     * 0 is PACKET_FORMAT and 1 is DATA_ONLY.
     */
    public enum NFCDataFormat
    {
        PACKET_FORMAT,
        DATA_ONLY;

        static NFCDataFormat GetNFCDataFormat(int format)
        {
            for(NFCDataFormat current : NFCDataFormat.values())
            {
                if(current.ordinal() == format)
                    return current;
            }

            return null;
        }
    }

    /**
     * Each model is keyed by a one-character number string, and every key is distinct. Case
     * matters: "a" is KDC500 while "A" is KDC415. The display name can differ from the constant
     * name, as in KDC470L/D. UNKNOWN has an empty number and every flag false.
     */
    enum ModelConfig
    {
        /**
         * The booleans follow the constructor order: 2D, MSR, GPS, NFC, UHF, CDMA, WiFi, keypad,
         * vibration, display, barcode, POS, passport, fingerprint. Here only display and barcode
         * are true.
         */
        KDC100("2", "KDC100", false, false, false, false, false, false, false, false, false, true, true, false, false, false),
        KDC200("3", "KDC200", false, false, false, false, false, false, false, false, false, true, true, false, false, false),
        KDC250("7", "KDC250", false, false, true, false, false, false, false, false, false, true, true, false, false, false),
        KDC300("5", "KDC300", true, false, false, false, false, false, false, false, false, true, true, false, false, false),
        KDC410("8", "KDC410", false, false, false, false, false, false, false, false, false, false, true, false, false, false),
        KDC420("9", "KDC420", true, false, false, false, false, false, false, false, false, false, true, false, false, false),
        KDC415("A", "KDC415", false, true, false, false, false, false, false, false, false, false, true, false, false, false),
        KDC425("B", "KDC425", true, true, false, false, false, false, false, false, false, false, true, false, false, false),
        /**
         * Only the MSR flag is set here. Even the barcode flag is false, so code that reads
         * capabilities must not assume every model scans barcodes.
         */
        KDC430("C", "KDC430", false, true, false, false, false, false, false, false, false, false, false, false, false, false),
        KDC350L("E", "KDC350L", false, false, true, true, false, false, false, true, true, true, true, false, false, false),
        KDC350C("F", "KDC350C", true, false, true, true, false, false, false, true, true, true, true, false, false, false),
        KDC450("G", "KDC450", true, false, false, true, false, false, false, false, false, false, true, false, false, false),
        KDC350L2("J", "KDC350L2", false, false, true, true, false, false, false, true, true, true, true, false, false, false),
        KDC350C2("K", "KDC350C2", true, false, true, true, false, false, false, true, true, true, true, false, false, false),
        KDC415R2("L", "KDC415R2", false, true, false, true, false, false, false, false, false, false, true, false, false, false),
        KDC425R2("M", "KDC425R2", true, true, false, true, false, false, false, false, false, false, true, false, false, false),
        KDC411("N", "KDC411", false, false, false, false, false, false, false, false, false, false, true, false, false, false),
        KDC421("O", "KDC421", true, false, false, false, false, false, false, false, false, false, true, false, false, false),
        KDC350C2KT("P", "KDC350C2KT", true, false, false, false, false, false, false, false, true, true, true, false, false, false),
        KDC20("Q", "KDC20", false, false, false, false, false, false, false, false, false, true, true, false, false, false),
        KDC20i("R", "KDC20i", false, false, false, false, false, false, false, false, false, true, true, false, false, false),
        KDC30("S", "KDC30", true, false, false, false, false, false, false, false, false, true, true, false, false, false),
        KDC30i("T", "KDC30i", true, false, false, false, false, false, false, false, false, true, true, false, false, false),
        KBMXP67("U", "KBMXP67", false, false, false, false, false, false, false, false, false, false, true, false, false, false),
        KDC450UHF("V", "KDC450UHF", true, false, false, false, true, false, false, false, false, false, true, false, false, false),
        KDC350C2CDMA("W", "KDC350C2CDMA", true, false, false, true, false, true, false, false, true, true, true, false, false, false),
        KDC350C2WiFi("X", "KDC350C2WiFi", true, false, false, true, false, false, true, true, true, true, true, false, false, false),
        KDC350L2CDMA("Y", "KDC350L2CDMA", false, false, false, true, false, true, false, false, true, true, true, false, false, false),
        KDC350L2WiFi("Z", "KDC350L2WiFi", false, false, false, true, false, false, true, true, true, true, true, false, false, false),
        /**
         * Barcode and display are false and POS is true. KDC500L and KDC500C differ from it in the
         * barcode flag, and KDC500C also in the 2D flag.
         */
        KDC500("a", "KDC500", false, true, false, true, false, false, false, false, true, false, false, true, false, false),
        KDC500L("b", "KDC500L", false, true, false, true, false, false, false, false, true, false, true, true, false, false),
        KDC500C("c", "KDC500C", true, true, false, true, false, false, false, false, true, false, true, true, false, false),
        KDC20D("d", "KDC20D", false, false, false, false, false, false, false, false, false, true, true, false, false, false),
        KDC350D2("e", "KDC350D2", false, false, true, true, false, false, false, false, true, true, true, false, false, false),
        /**
         * The last two flags, passport and fingerprint, are true only for KDC470LD and KDC470C.
         */
        KDC470LD("f", "KDC470L/D", false, false, false, true, true, false, false, false, false, false, true, false, true, true),
        KDC470C("g", "KDC470C", true, false, false, true, true, false, false, false, false, false, true, false, true, true),
        KDC270LD("h", "KDC270L/D", false, false, false, false, false, false, false, false, true, true, true, false, false, false),
        KDC270C("i", "KDC270C", true, false, false, false, false, false, false, false, true, true, true, false, false, false),
        UNKNOWN("", "Unknown", false, false, false, false, false, false, false, false, false, false, false, false, false, false);

        String _modelNumber;
        String _modelName;
        boolean _is2D;
        boolean _isMSR;
        boolean _isGPS;
        boolean _isNFC;
        boolean _isUHF;
        boolean _isCDMA;
        boolean _isWiFi;
        boolean _isKeypad;
        boolean _isVib;
        boolean _isDisp;
        boolean _isBarcode;
        boolean _isPOS;
        boolean _isPassport;
        boolean _isFingerPrint;

        /**
         * All fourteen flags are positional booleans of the same type, so swapping two arguments
         * in an entry still compiles but changes that model's capabilities.
         */
        private ModelConfig(String number, String name, boolean is2d, boolean isMSR, boolean isGPS, boolean isNFC, boolean isUHF,
                            boolean isCDMA, boolean isWiFi, boolean isKypd, boolean isVib, boolean isDisp,
                            boolean isBarcode, boolean isPOS, boolean isPassport, boolean isFingerPrint)
        {
            _modelNumber = number;
            _modelName = name;
            _is2D = is2d;
            _isMSR = isMSR;
            _isGPS = isGPS;
            _isNFC = isNFC;
            _isUHF = isUHF;
            _isCDMA = isCDMA;
            _isWiFi = isWiFi;
            _isKeypad = isKypd;
            _isVib = isVib;
            _isDisp = isDisp;
            _isBarcode = isBarcode;
            _isPOS = isPOS;
            _isPassport = isPassport;
            _isFingerPrint = isFingerPrint;
        }

        /**
         * Each getter returns one field as set at construction. IsNFC is declared before IsGPS,
         * which is the reverse of the field and argument order.
         */
        String GetModelNumber() { return _modelNumber; }
        String GetModelName() { return _modelName; }
        boolean Is2DModel() { return _is2D; }
        boolean IsMSR() { return _isMSR; }
        boolean IsNFC() { return _isNFC; }
        boolean IsGPS() { return _isGPS; }
        boolean IsUHF() { return _isUHF; }
        boolean IsCDMA() { return _isCDMA; }
        boolean IsWiFi() { return _isWiFi; }
        boolean IsKeypad() { return _isKeypad; }
        boolean IsVib() { return _isVib; }
        boolean IsDisp() { return _isDisp; }
        boolean IsBarcode() { return _isBarcode; }
        boolean IsPOS() { return _isPOS; }
        boolean IsPassport() { return _isPassport; }
        boolean IsFingerPrint() { return _isFingerPrint; }
    }

    /**
     * These byte values overlap. 0x40 serves as both CMD_SUCCESSFUL and PACKET_TERMINATOR, and
     * 0x03 as both PACKET_HDR and MSR_ETX, so the surrounding protocol state decides which one a
     * received byte means.
     */
    static final byte CMD_SUCCESSFUL = 0x40;
    static final byte CMD_FAILED = 0x21;
    static final byte PACKET_HDR = 0x03;
    static final byte PACKET_TERMINATOR = 0x40;
    static final byte MSR_ACK = 0x06;
    static final byte MSR_STX = 0x02;
    static final byte MSR_ETX = 0x03;
    /**
     * As a signed byte, -1 has all eight bits set (0xFF). Comparing it with an int holding 255
     * gives false unless that int is narrowed to byte first.
     */
    static final byte FF = -1;
}
