/*
 * Defines the command texts and bytes for a KDC device as constants; the only logic builds two
 * lock strings once, at class load. Most settings come in pairs whose text differs in one
 * character: usually G for a read and S for a write, or 0 and 1 for off and on, with 2 added on
 * some reads. Many single-letter commands read in lowercase and write in uppercase. Some constants
 * are bare stems that equal the fixed variants once a digit is appended, and a nested class
 * supplies single-bit flags.
 */
package pelvatia.kdc.sdk;

/**
 * Package-private, so these public constants are reachable only inside pelvatia.kdc.sdk. The
 * String and primitive fields with literal initialisers are compile-time constants that javac
 * copies into each caller, so a changed value takes effect only in classes that are recompiled.
 */
class KDCCommands {
    /**
     * Same text as SET_BLUETOOTH_ACTIVATE_CONNECTION, but the two are separate fields, so an edit
     * to one must be repeated on the other to keep them equal.
     */
    public static final String ACTIVATE_BLUETOOTH_CONNECTION = "bTC";
    /**
     * Text and byte forms of off and on, 0 and 1; the same digits end the paired disable and
     * enable commands below, such as GuS0 and GuS1.
     */
    public static final String CMD_OFF = "0";
    public static final byte CMD_OFF_HEX = 0;
    public static final String CMD_ON = "1";
    public static final byte CMD_ON_HEX = 1;
    /**
     * Two distinct end markers, a carriage return and a hash sign; no command constant here
     * contains either, so none of them carries its own terminator.
     */
    public static final String CMD_STR_TERMINATOR = "\r";
    public static final String CMD_TERMINATOR = "#";
    public static final String CONFIRM_MEMORY_CONFIGURATION_CHANGE = "GFCC";
    public static final String DISABLE_ALL_BUTTONS = "GuS0";
    public static final String ENABLE_ALL_BUTTONS = "GuS1";
    public static final String ENABLE_CURRENT_MFI_MODE = "GfS";
    public static final String ENABLE_ENTER_KEY_FUNCTION = "GESE";
    public static final String ENABLE_EXTEND_KEYPAD = "GESX";
    public static final String ENABLE_KEYPAD = "GkNS";
    /**
     * GET_AES_KEY and GET_AES_KEY_LENGTH differ only in the case of one letter, K against k, as do
     * their setters; the table relies on case to tell commands apart, so case must never be
     * normalised when building or comparing them.
     */
    public static final String GET_AES_KEY = "GnMKG";
    public static final String GET_AES_KEY_LENGTH = "GnMkG";
    public static final String GET_AIM_ID_SETTING = "GEGA";
    public static final String GET_AUTO_ERASE_SETTING = "GnEG";
    public static final String GET_AUTO_MENU_EXIT_STATUS = "GX2";
    public static final String GET_AUTO_POWER_OFF_TIMEOUT = "GG7G";
    public static final String GET_AUTO_RECONNECT = "bTRG";
    public static final String GET_AUTO_TRIGGER_MODE = "GtGM";
    public static final String GET_AUTO_TRIGGER_REREAD_DELAY = "GtGD";
    /**
     * Lowercase o reads and uppercase O writes; the same one-letter split holds for u/U, c/C, h/H,
     * l/L, t/T, z/Z and s/S, while p and P are two different reads and e and E are two different
     * erases.
     */
    public static final String GET_BARCODE_OPTION = "o";
    public static final String GET_BATTERY_LEVEL = "B";
    public static final String GET_BEEPER_ON_SCAN = "GbSG";
    /**
     * Gb2 extends the Gb0/Gb1 pair of SET_BEEPER_OFF and SET_BEEPER_ON by one digit; GX2 and GL2
     * sit on GX0/GX1 and GL0/GL1 the same way.
     */
    public static final String GET_BEEPER_SETTING = "Gb2";
    public static final String GET_BEEPER_VOLUME_SETTING = "Gb3";
    /**
     * Here get and set differ by a trailing 0 and 1 (bT70, bT71), not by G and S. bT70 contains
     * the digit 7, while GET_BLUETOOTH_AUTO_POWER_ON_DELAY (bTO0) contains the letter O, so the
     * two must not be confused when edited.
     */
    public static final String GET_BLUETOOTH_AUTO_POWER_OFF_TIMEOUT = "bT70";
    public static final String GET_BLUETOOTH_AUTO_POWER_ON_DELAY = "bTO0";
    public static final String GET_BLUETOOTH_DISCONNECT_BUTTON = "bTdG";
    public static final String GET_BLUETOOTH_FIRMWARE_VERSION = "bTV";
    public static final String GET_BLUETOOTH_MAC_ADDRESS = "bT9";
    public static final String GET_BLUETOOTH_OPTION = "bT0";
    public static final String GET_BLUETOOTH_PROFILE = "bTcG";
    public static final String GET_CURRENT_DB_MEMORY_SIZE = "GFM";
    public static final String GET_CURRENT_KDC_BUTTON_STATUS = "GuG";
    /**
     * GnF has no G/S partner; its setter is SET_DATA_FORMAT, the single letter w, so the naming
     * pattern can't be relied on to find a counterpart.
     */
    public static final String GET_DATA_FORMAT = "GnF";
    public static final String GET_DATA_PREFIX = "GEGP";
    public static final String GET_DATA_PROCESS_MODE = "u";
    public static final String GET_DATA_SUFFIX = "GEGS";
    public static final String GET_DATE_TIME = "c";
    public static final String GET_DISPLAY_PARTIAL_DATA_ACTION = "Gpt2";
    public static final String GET_DISPLAY_SCROLL_ENABLE = "GL2";
    public static final String GET_DUPLICATE_CHECK = "GnDG";
    public static final String GET_FIRMWARE_BUILD = "Iv";
    public static final String GET_FIRMWARE_VERSION = "V";
    public static final String GET_GPS_POWER_MODE = "GG6G";
    public static final String GET_HANDSHAKE_MODE = "h";
    public static final String GET_HHP_MENU_BARCODE_STATE = "GnBG";
    public static final String GET_HID_AUTO_LOCK_TIME = "GHTG";
    public static final String GET_HID_CONTROL_CHARATER_MODE = "GnCG";
    public static final String GET_HID_INITIAL_DELAY = "GndBG";
    public static final String GET_HID_INTER_CHARATER_DELAY = "GndCG";
    public static final String GET_HID_KEYBOARD_LAYOUT = "GHKG";
    public static final String GET_HID_REPLACEMENT_CHAR_OF_CONTROL_CHAR = "GHRG";
    public static final String GET_IMAGE_CAPTURE_SETTING = "GIMG";
    public static final String GET_IMAGE_FORMAT = "GIFG";
    public static final String GET_IMAGE_PIXEL_DEPTH = "GIDG";
    public static final String GET_IOS_AUTHENTICACTION_CHIP_INSTALLED_OR_NOT = "Gi";
    public static final String GET_KDC_MODE = "GKG";
    public static final String GET_MEMORY_COFIGURATION = "GFCG";
    /**
     * A read whose text ends in 1, so a trailing digit alone does not mark a setter.
     */
    public static final String GET_MEMORY_LEFT = "GnS1";
    public static final String GET_MINIMUM_BARCODE_LENGTH = "l";
    public static final String GET_MSR_CARD_TYPE = "GnMYG";
    public static final String GET_MSR_DATA_ENCRYPT_MODE = "GnMEG";
    public static final String GET_MSR_DATA_TYPE = "GnMDG";
    public static final String GET_MSR_ERROR_BEEP = "GnMBG";
    public static final String GET_MSR_PARTIAL_DATA_ACTION = "GnMPTG";
    public static final String GET_MSR_PARTIAL_DATA_LENGTH = "GnMPLG";
    public static final String GET_MSR_PARTIAL_DATA_START_POSITION = "GnMPOG";
    public static final String GET_MSR_TRACK_SELECTION = "GnMTG";
    public static final String GET_MSR_TRACK_SEPARATOR = "GnMSG";
    public static final String GET_NFC_DATA_FORMAT = "GRDG";
    /**
     * GRfG and GRFG (GET_NFC_UID_ONLY_ENABLE) again differ only by letter case.
     */
    public static final String GET_NFC_EXTENDED_FORMAT = "GRfG";
    public static final String GET_NFC_POWER_ENABLE = "GRNG";
    public static final String GET_NFC_UID_ONLY_ENABLE = "GRFG";
    public static final String GET_NUMBER_STORED_BARCODE = "N";
    public static final String GET_PARTIAL_DATA_ACTION = "GEGT";
    public static final String GET_PARTIAL_DATA_LENGTH = "GEGL";
    public static final String GET_PARTIAL_DATA_START_POSITION = "GEGO";
    public static final String GET_SCAN_TIMEOUT = "t";
    public static final String GET_SECURITY_LEVEL = "z";
    public static final String GET_SERIAL_NUMBER = "M";
    public static final String GET_SLEEP_TIMEOUT = "GnTG";
    public static final String GET_STORED_BARCODE = "p";
    public static final String GET_STORED_BARCODE_ALL = "P";
    public static final String GET_SYMBOLOGY = "s";
    public static final String GET_TERMINATION_CHARACTER = "GTG";
    public static final String GET_VIBRATOR = "GbVG";
    public static final String GET_WIFI_AP_PASSCODE = "GwAPG";
    public static final String GET_WIFI_AP_SSID = "GwASG";
    public static final String GET_WIFI_AUTO_CONNECT = "GwCG";
    public static final String GET_WIFI_CERTIFICATION = "GwSCG";
    public static final String GET_WIFI_INSTALLATION_STATUS = "GwQ";
    public static final String GET_WIFI_POWER = "GwPG";
    public static final String GET_WIFI_PROTOCOL = "GwSLG";
    public static final String GET_WIFI_SERVER_IP_ADDRESS = "GwSIG";
    public static final String GET_WIFI_SERVER_PAGE = "GwSPG";
    public static final String GET_WIFI_SERVER_PORT_NUMBER = "GwSNG";
    public static final String GET_WIFI_SERVER_URL_ADDRESS = "GwSUG";
    public static final String GET_WIFI_SSL = "GwSSG";
    /**
     * Building blocks of the two three-byte sequences below. HEX_LOCK ends in HEX_STX (3) and
     * HEX_UNLOCK in HEX_ETX (2), and both begin with the shared bytes 15 and 75.
     */
    public static final byte HEX_ETX = 2;
    public static final byte HEX_F = 15;
    public static final byte HEX_K = 75;
    public static final byte HEX_STX = 3;
    /**
     * final fixes only the array reference, not its contents. The two strings built from these
     * arrays in the static block are taken once at class load, so they don't follow later changes
     * to the elements.
     */
    public static final byte[] HEX_LOCK = {HEX_F, HEX_K, HEX_STX};
    public static final byte[] HEX_UNLOCK = {HEX_F, HEX_K, HEX_ETX};
    /**
     * The IS_ names are reads too. GfG, GEGE, GEGX and GkNG carry G where their setters
     * ENABLE_CURRENT_MFI_MODE (GfS), ENABLE_ENTER_KEY_FUNCTION (GESE), ENABLE_EXTEND_KEYPAD (GESX)
     * and ENABLE_KEYPAD (GkNS) carry S in the same place.
     */
    public static final String IS_CURRENT_MFI_MODE_ENABLED = "GfG";
    public static final String IS_ENTER_KEY_FUNCTION_ENABLED = "GEGE";
    public static final String IS_EXTEND_KEYPAD_ENABLED = "GEGX";
    public static final String IS_KEYPAD_ENABLED = "GkNG";
    public static final String SET_AES_KEY = "GnMKS";
    public static final String SET_AES_KEY_LENGTH = "GnMkS";
    public static final String SET_AIM_ID_SETTING = "GESA";
    public static final String SET_AUTO_ERASE_DISABLE = "GnES0";
    public static final String SET_AUTO_ERASE_ENABLE = "GnES1";
    public static final String SET_AUTO_MENU_EXIT_DISABLE = "GX0";
    public static final String SET_AUTO_MENU_EXIT_ENABLE = "GX1";
    public static final String SET_AUTO_POWER_OFF_TIMEOUT = "GG7S";
    public static final String SET_AUTO_RECONNECT = "bTRS";
    public static final String SET_AUTO_TRIGGER_MODE_DISABLE = "GtSM0";
    public static final String SET_AUTO_TRIGGER_MODE_ENABLE = "GtSM1";
    public static final String SET_AUTO_TRIGGER_REREAD_DELAY = "GtSD";
    public static final String SET_BARCODE_OPTION = "O";
    public static final String SET_BEEPER_OFF = "Gb0";
    public static final String SET_BEEPER_ON = "Gb1";
    public static final String SET_BEEPER_ON_SCAN = "GbSS";
    /**
     * The volume setters use the GbV stem that GET_VIBRATOR (GbVG) and SET_VIBRATOR (GbVS) also
     * begin with, while the volume read is Gb3, not a GbV form.
     */
    public static final String SET_BEEPER_VOLUME_HIGH = "GbV1";
    public static final String SET_BEEPER_VOLUME_LOW = "GbV0";
    public static final String SET_BLUETOOTH_ACTIVATE_CONNECTION = "bTC";
    public static final String SET_BLUETOOTH_AUTO_CONNECT = "bT3";
    public static final String SET_BLUETOOTH_AUTO_POWER_OFF = "bT5";
    public static final String SET_BLUETOOTH_AUTO_POWER_OFF_TIMEOUT = "bT71";
    public static final String SET_BLUETOOTH_AUTO_POWER_ON = "bT4";
    public static final String SET_BLUETOOTH_AUTO_POWER_ON_DELAY = "bTO1";
    public static final String SET_BLUETOOTH_BEEP_WARNING = "bT6";
    public static final String SET_BLUETOOTH_DISCONNECT_BUTTON = "bTdS";
    public static final String SET_BLUETOOTH_MAC_ADDRESS = "bTD";
    public static final String SET_BLUETOOTH_MASTER_MODE = "bTA1";
    public static final String SET_BLUETOOTH_PAIRING = "bT2";
    public static final String SET_BLUETOOTH_PIN = "bTE";
    public static final String SET_BLUETOOTH_PIN2 = "bTP";
    public static final String SET_BLUETOOTH_POWER = "bT1";
    public static final String SET_BLUETOOTH_POWER_OFF_MESSAGE_DISABLE = "bT80";
    public static final String SET_BLUETOOTH_POWER_OFF_MESSAGE_ENABLE = "bT81";
    /**
     * Bare stem of the profile commands: appending one digit reproduces the fixed constants below.
     * For example, bTc + 4 gives bTc4, SET_BLUETOOTH_PROFILE_HID, and bTc + 0 gives
     * SET_BLUETOOTH_PROFILE_SPP.
     */
    public static final String SET_BLUETOOTH_PROFILE = "bTc";
    public static final String SET_BLUETOOTH_PROFILE_HID = "bTc4";
    public static final String SET_BLUETOOTH_PROFILE_HIDIOS = "bTc1";
    public static final String SET_BLUETOOTH_PROFILE_IPHONE = "bTc2";
    public static final String SET_BLUETOOTH_PROFILE_SPP = "bTc0";
    public static final String SET_BLUETOOTH_PROFILE_SPP2 = "bTc3";
    public static final String SET_BLUETOOTH_SLAVE_MODE = "bTA0";
    public static final String SET_BLUETOOTH_TOGGLE = "bTHA";
    /**
     * bTW0 and bTW1 are also the values of SET_LEADING_NULL_BYTES_DISABLE and
     * SET_LEADING_NULL_BYTES_ENABLE; the two pairs are independent fields holding equal text.
     */
    public static final String SET_BLUETOOTH_WAKEUP_NULL_DISABLE = "bTW0";
    public static final String SET_BLUETOOTH_WAKEUP_NULL_ENABLE = "bTW1";
    public static final String SET_BUTTON_LOCK = "GB1";
    public static final String SET_BUTTON_UNLOCK = "GB0";
    /**
     * Blank finals assigned in the static block, so unlike the other strings they are not
     * compile-time constants. They are read from this class at run time rather than copied into
     * callers.
     */
    public static final String SET_COMMAND_LOCK;
    public static final String SET_COMMAND_UNLOCK;
    public static final String SET_CONFIRM_TO_SEND_DISABLE = "bTS0";
    public static final String SET_CONFIRM_TO_SEND_ENABLE = "bTS1";
    public static final String SET_CUSTOM_BEEP_TONE = "GMBC";
    public static final String SET_CUSTOM_VIBRATION = "GMVC";
    public static final String SET_DATA_FORMAT = "w";
    public static final String SET_DATA_PREFIX = "GESP";
    public static final String SET_DATA_PROCESS_MODE = "U";
    public static final String SET_DATA_SUFFIX = "GESS";
    public static final String SET_DATE_TIME = "C";
    public static final String SET_DISPLAY_BARCODE_ONLY = "GY5";
    public static final String SET_DISPLAY_BITMAP = "GMd";
    public static final String SET_DISPLAY_BITMAP_AFTER_CLEAR = "GMD";
    public static final String SET_DISPLAY_CLEAR = "GMC0";
    public static final String SET_DISPLAY_DATA_TIME_BATTERY_STATUS = "GY1";
    public static final String SET_DISPLAY_DATA_TYPE_BATTERY_STATUS = "GY2";
    public static final String SET_DISPLAY_DATA_TYPE_TIME = "GY0";
    /**
     * Stem of the GY0 to GY5 display commands; GY plus one digit matches them, e.g. GY + 3 equals
     * SET_DISPLAY_MEMORY_STATUS.
     */
    public static final String SET_DISPLAY_FORMAT = "GY";
    public static final String SET_DISPLAY_GPS_DATA = "GY4";
    public static final String SET_DISPLAY_MEMORY_STATUS = "GY3";
    public static final String SET_DISPLAY_MESSAGE = "GMT";
    public static final String SET_DISPLAY_MESSAGE_DURATION = "GMS";
    public static final String SET_DISPLAY_MESSAGE_FONT_SIZE = "GMf";
    public static final String SET_DISPLAY_MESSAGE_TEXT_ATTRIBUTE = "GMR";
    public static final String SET_DISPLAY_PARTIAL_DATA_ACTION = "Gpt";
    public static final String SET_DISPLAY_PARTIAL_DATA_LENGTH = "Gpl";
    public static final String SET_DISPLAY_PARTIAL_DATA_START_POSITION = "Gps";
    public static final String SET_DISPLAY_PORT_CONNECTION_STATUS = "GC";
    /**
     * GM is also the leading text of every GM-prefixed display, beep and LED command here (GMd,
     * GMB1, GML and others), so a startsWith test on GM matches all of them.
     */
    public static final String SET_DISPLAY_POSITION = "GM";
    public static final String SET_DISPLAY_SCROLL_DISABLE = "GL0";
    public static final String SET_DISPLAY_SCROLL_ENABLE = "GL1";
    public static final String SET_DUPLICATE_CHECK_DISABLE = "GnDS0";
    public static final String SET_DUPLICATE_CHECK_ENABLE = "GnDS1";
    public static final String SET_ERASE_LAST_STORED_DATA = "e";
    public static final String SET_ERASE_MEMORY = "E";
    public static final String SET_FACTORY_DEFAULT = "F";
    public static final String SET_FAILURE_ALERT_BEEP = "GMB0";
    public static final String SET_FINISH_SYNCHRONIZATION = "GS0";
    public static final String SET_GPS_AUTO_POWER_OFF = "GG5";
    public static final String SET_GPS_BYPASS_DATA_MODE = "GG2";
    public static final String SET_GPS_MODULE_POWER = "GG1";
    public static final String SET_GPS_MODULE_RESET = "GG3";
    public static final String SET_GPS_POWER_MODE = "GG6S";
    public static final String SET_GPS_SIGNAL_ACQUIRING_TEST = "GG4";
    public static final String SET_HANDSHAKE_MODE = "H";
    public static final String SET_HHP_MENU_BARCODE_STATE = "GnBS";
    public static final String SET_HID_AUTO_LOCK_TIME = "GHTS";
    public static final String SET_HID_CONTROL_CHARATER_MODE = "GnCS";
    public static final String SET_HID_INITIAL_DELAY = "GndBS";
    public static final String SET_HID_INTER_CHARATER_DELAY = "GndCS";
    public static final String SET_HID_KEYBOARD_LAYOUT = "GHKS";
    public static final String SET_HID_REPLACEMENT_CHAR_OF_CONTROL_CHAR = "GHRS";
    public static final String SET_IMAGE_CAPTURE_DISABLE = "GIMS0";
    public static final String SET_IMAGE_CAPTURE_ENABLE = "GIMS1";
    public static final String SET_IMAGE_FORMAT = "GIFS";
    public static final String SET_IMAGE_PIXEL_DEPTH = "GIDS";
    public static final String SET_IMAGE_SNAP_SHIP = "GINH";
    public static final String SET_KDC_MODE = "GKS";
    public static final String SET_LEADING_NULL_BYTES_DISABLE = "bTW0";
    public static final String SET_LEADING_NULL_BYTES_ENABLE = "bTW1";
    public static final String SET_LED_STATE = "GML";
    public static final String SET_LOCK_DATE_TIME_CHANGE = "GD";
    public static final String SET_LOCK_PARTIAL_DISPLAY_MENU_ENTRY = "Gpm1";
    public static final String SET_MEMORY_COFIGURATION = "GFCS";
    public static final String SET_MENU_PASSWORD = "GW1";
    public static final String SET_MENU_PASSWORD_NONE = "GW0";
    public static final String SET_MINIMUM_BARCODE_LENGTH = "L";
    public static final String SET_MSR_CARD_TYPE = "GnMYS";
    public static final String SET_MSR_DATA_ENCRYPT_MODE = "GnMES";
    public static final String SET_MSR_DATA_TYPE = "GnMDS";
    public static final String SET_MSR_ERROR_BEEP = "GnMBS";
    public static final String SET_MSR_PARTIAL_DATA_ACTION = "GnMPTS";
    public static final String SET_MSR_PARTIAL_DATA_LENGTH = "GnMPLS";
    public static final String SET_MSR_PARTIAL_DATA_START_POSITION = "GnMPOS";
    public static final String SET_MSR_TRACK_SELECTION = "GnMTS";
    public static final String SET_MSR_TRACK_SEPARATOR = "GnMSS";
    public static final String SET_NFC_DATA_FORMAT = "GRDS";
    public static final String SET_NFC_DATA_INTO_TAG = "GRW";
    public static final String SET_NFC_EXTENDED_FORMAT = "GRfS";
    public static final String SET_NFC_POWER_ENABLE = "GRNS";
    /**
     * GRFS is the stem of GRFS0 and GRFS1, the disable and enable forms on the next two lines.
     */
    public static final String SET_NFC_UID_ONLY = "GRFS";
    public static final String SET_NFC_UID_ONLY_DISABLE = "GRFS0";
    public static final String SET_NFC_UID_ONLY_ENABLE = "GRFS1";
    public static final String SET_PARTIAL_DATA_ACTION = "GEST";
    public static final String SET_PARTIAL_DATA_LENGTH = "GESL";
    public static final String SET_PARTIAL_DATA_START_POSITION = "GESO";
    public static final String SET_SCAN_BUTTON_LOCK = "GNS";
    public static final String SET_SCAN_TIMEOUT = "T";
    public static final String SET_SECURITY_LEVEL = "Z";
    public static final String SET_SLEEP_TIMEOUT = "GnTS";
    public static final String SET_SOFTWARE_TRIGGER = "D";
    public static final String SET_START_SYNCHRONIZATION = "GS1";
    public static final String SET_SUCCESS_ALERT_BEEP = "GMB1";
    public static final String SET_SYMBOLOGY = "S";
    public static final String SET_TERMINATION_CHARACTER = "GTS";
    public static final String SET_UNLOCK_PARTIAL_DISPLAY_MENU_ENTRY = "Gpm0";
    public static final String SET_VIBRATOR = "GbVS";
    public static final String SET_WIFI_AP_PASSCODE = "GwAPS";
    public static final String SET_WIFI_AP_SSID = "GwASS";
    public static final String SET_WIFI_AUTO_CONNECT = "GwCS";
    public static final String SET_WIFI_CERTIFICATION = "GwSCS";
    public static final String SET_WIFI_POWER = "GwPS";
    public static final String SET_WIFI_PROTOCOL = "GwSLS";
    public static final String SET_WIFI_SERVER_IP_ADDRESS = "GwSIS";
    public static final String SET_WIFI_SERVER_PAGE = "GwSPS";
    public static final String SET_WIFI_SERVER_PORT_NUMBER = "GwSNS";
    public static final String SET_WIFI_SERVER_URL_ADDRESS = "GwSUS";
    public static final String SET_WIFI_SSL = "GwSSS";
    public static final String WAKEUP = "W";

    static {
        // Runs after HEX_LOCK and HEX_UNLOCK are set, because static initialisers execute in
        // source order. Decoding uses the platform default charset; every byte here is below 128,
        // so an ASCII-compatible default turns each array into a three-character string.
        SET_COMMAND_LOCK = new String(HEX_LOCK);
        SET_COMMAND_UNLOCK = new String(HEX_UNLOCK);
    }

    /**
     * Bit flags, each a distinct power of two from 1 to 128, so any set of them ORs into one value
     * from 0 to 255 and each flag is tested with (mask & FLAG) != 0. For example,
     * BLUETOOTH_AUTO_CONNECT | BLUETOOTH_AUTO_POWER_OFF = 8 | 32 = 40, and all eight together give
     * 255.
     */
    static class Options {
        static final int BLUETOOTH_AUTO_CONNECT = 8;
        static final int BLUETOOTH_AUTO_POWER_OFF = 32;
        static final int BLUETOOTH_AUTO_POWER_ON = 16;
        static final int BLUETOOTH_BEEP_WARNING = 64;
        static final int BLUETOOTH_POWER = 2;
        static final int BLUETOOTH_POWER_MESSAGE = 4;
        static final int BLUETOOTH_TOGGLE = 1;
        static final int BLUETOOTH_WAKEUP_NULLS = 128;

        Options() {
        }
    }
}
