package pelvatia.kdc.sdk;

/**
 * Framing constants and message options of the POS (payment) readers.
 */
public class KPOSConstants {
    /** The first two bytes of every request frame. */
    static final byte[] HEADER_REQ_BYTES = {0x02, 'R'};
    static final byte[] RESERVED_4BYTES = {0, 0, 0, 0};
    /** The DER sequence header that leads a 2048-bit RSA public key. */
    static final byte[] SEQUENCE_HEADER = {0x30, (byte) 0x82, 0x01, 0x0A};

    /**
     * The language of a message shown on the reader: its id on the wire and the text encoding.
     */
    public enum KPOSLocale {
        ENGLISH((byte) 0, "US-ASCII"),
        KOREAN((byte) 1, "EUC-KR");

        private final byte mId;
        private final String mEncoding;

        KPOSLocale(byte id, String encoding) {
            mId = id;
            mEncoding = encoding;
        }

        public byte getId() {
            return mId;
        }

        public String getEncoding() {
            return mEncoding;
        }
    }

    public enum KPOSAlign {
        LEFT(0),
        CENTER(1),
        RIGHT(2);

        private final int mValue;

        KPOSAlign(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }
}
