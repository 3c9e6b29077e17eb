package pelvatia.kdc.sdk;

/**
 * Checksums of the reader's packets.
 */
class KDCUtils {

    /**
     * CRC-16/CCITT (polynomial 0x1021, start 0xFFFF) of the first len bytes.
     */
    static short CalculateCRC16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (short) crc;
    }

    /**
     * True when the sum of every byte of the parts before the last, modulo 256, equals the last
     * part's single check byte.
     */
    static boolean mod256(byte[]... parts) {
        int sum = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            for (byte b : parts[i]) {
                sum += b & 0xFF;
            }
        }
        byte[] check = parts[parts.length - 1];
        return check.length == 1 && (sum & 0xFF) == (check[0] & 0xFF);
    }
}
