/*
 * Holds data and record delimiter choices and attachment flags for records, defaulting to a
 * semicolon data delimiter, a CR LF record delimiter and only the location attached.
 */
package pelvatia.kdc.sdk;

class KDCSyncOptions {
    // Delimiters and their options.
    KDCConstants.DataDelimiter     _dataDelimiter;
    KDCConstants.RecordDelimiter     _recordDelimiter;
    boolean                     _attachTimestamp;
    boolean                     _attachType;
    boolean                     _attachSerialNumber;
    boolean                     _attachLocation;

    KDCSyncOptions()
    {
        _dataDelimiter = KDCConstants.DataDelimiter.SEMICOLON;
        _recordDelimiter = KDCConstants.RecordDelimiter.CRnLF;
        _attachTimestamp = false;
        _attachType = false;
        _attachSerialNumber = false;
        _attachLocation = true;
    }
}
