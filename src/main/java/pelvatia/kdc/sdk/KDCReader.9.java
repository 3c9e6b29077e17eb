package pelvatia.kdc.sdk;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public class KDCReader implements KDCConnectionObserver.ConnectionStateListener,
        KDCConnectionObserver.HandleDataListener
{
    //KDC Reader SDK Revision History
    //V3.03.00
    //- API name unification and Additional APIs implementation.
    //- Bluetooth Auto Reconnection(Application).
    //- Added KDC400P and KDC250P models
    //V3.02.00
    //- Added ezVSP feature
    //- Added Payment Application Generator features
    //- Added KDC350D2 model
    //V3.01.02
    //- Fix a bug on event handling not to change STATE when Event occurs
    //V3.01.01
    //- Added KDC20D model
    //V3.01.00
    //- Unified with KDC500 Payment APIs
    //V3.00.07
    //- Fixed a bug on the connection waiting while loop
    //V3.00.06
    //- Added KDC350L2WiFi model
    //- Fixed no data returning to application when connect from KDC
    //V3.00.05
    //- Changed IsAutoTriggerEnabled() to return 0:Disabled, 1:Enabled and others:Command Failed
    //V3.00.04T7
    //- Generate BarcodeDataReceived event when failed to read barcode with SoftwareTrigger() API
    //- Added an API GetDataBytesLength() to get the length of data length
    //V3.00.04T6
    //- Generate BarcodeDataReceived event when failed to read barcode with SoftwareTrigger() API
    //- Added an API GetDataBytesLength() to get the length of data length
    //V3.00.04T5
    //- Added APIs to write NDEF/Binary data to NFC tag(Mifare UL and ULC only)
    //V3.00.04T4
    //- Support synchronization of stored data
    //V3.00.04T3
    //- Support KDC500 mPOS features
    //V3.00.04T2
    //- Fixed crash when serial number is wrong or null
    //V3.00.04T1
    //- Fixed SetDataPrefix(), SetDataSuffix() API issue
    //V3.00.03
    //- Added barcode type GS1 Omni, GS1 Limited and GS1 Expanded into 1D model
    //V3.00.02
    //- Fixed a bug to handle text message: SetDisplayMessage()
    //- Expose KDCDevinceInfo class for APIs SetSymbology() and SetbarcodeOption()
    //- Added GetSDKRevisionHistory() API
    //- Changed data received notification generation to use separate thread
    //- Fixed exception when serial number is not correct
    //- Fixed exception when Disconnect() is called when not connected
    //V3.00.01
    //- Added NFC Data handling with extended format
    //V3.00.00
    //- Initial version

    //enum for states
    private enum States {
        /**
         * Only IDLE_STATE lets new commands through checkExecCondition.
         */
        IDLE_STATE,
        NOTIFY_STATE,
        WEDGE_STATE,
        SYNC_STATE,
        DISCONNECT_STATE,
        COMMAND_STATE,
        COMMAND_SUCCESSFUL,
        COMMAND_FAILED
    };

    //device state
    private States _deviceState;
    /**
     * Set to COMMAND_FAILED when a stored-data record times out.
     */
    private States _lastCommandState;

    private static class IncomingData {
        boolean IsPacket = false;
        boolean IsNFCPacket = false;
        int TotalPacketLength = 0;
    }

    //for reading stored data
    private int _numberOfTries;
    /**
     * Set through eventFired() by the data notification threads and polled by
     * GetStoredDataSingleThread.
     */
    private boolean _eventFired;

    /**
     * Cleared by BarcodeDataThread when barcode data is handed to the listener.
     */
    private boolean bIsSoftwareTrigger;

    //commands are refused while the reader is not activated
    private boolean _isActivated;

    //wedge data listeners
    private KDCBarcodeDataReceivedListener _barcodeDataReceivedListener;
    private KDCMSRDataReceivedListener _msrDataReceivedListener;
    private KDCNFCDataReceivedListener _nfcDataReceivedListener;
    private KDCGPSDataReceivedListener _gpsDataReceivedListener;
    private KDCDataReceivedListener _dataReceivedListener;
    private KPOSDataReceivedListener _posDataReceivedListener;

    /**
     * KPOS SDK
     * SetDisplayMessage_POS()
     *
     * @param message1 message to display
     * @param message2 message to display
     * @param message3 message to display
     * @param message4 message to display
     * @param locale KPOSLocale used for the messages
     * @param timeout Command timeout value in second. If 0 is specified, no timeout will be set.
     * @return result ( Refer to SDK Status )
     */
    public int SetDisplayMessage_POS(String message1, String message2, String message3, String message4, KPOSConstants.KPOSLocale locale, short timeout) {
        int st = checkExecCondition();
        if(st != 0) {
            return st;
        }

        KDCCommandResult result;
        if(locale == null) locale = KPOSConstants.KPOSLocale.ENGLISH;

        // 59 = 2 timeout + 1 locale + 4 message slots of 14 bytes each.
        byte[] paramByte = new byte[59];
        int index = 0;
        //param1: timeout(2)
        paramByte[index++] = (byte) ((timeout >> 8) & 0xFF);
        paramByte[index++] = (byte) (timeout & 0xFF);
        //param2: locale(1)
        paramByte[index++] = locale.getId();
        //param3,4,5,6
        index = setMessageParam(message1, 0, paramByte, index, locale);
        index = setMessageParam(message2, 0, paramByte, index, locale);
        index = setMessageParam(message3, 0, paramByte, index, locale);
        index = setMessageParam(message4, 0, paramByte, index, locale);

        // The command code is sent as two bytes. Messages are encoded with the locale's encoding,
        // and a null locale was replaced with ENGLISH above.
        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 20994), paramByte);
        result = execCommand(command);
        return calculateResultCode(result.getRawResult());
    }

    // Writes a length byte followed by up to 13 message bytes into a 14-byte slot
    // starting at paramIndex; returns the index after the slot.
    private int setMessageParam(String message, int paramPos, byte[] param, int paramIndex, KPOSConstants.KPOSLocale locale) {
        int dataLength = 0;
        byte[] bytes = null;

        if(message != null) {
            if(locale == null)
                bytes = message.getBytes();
            else
                try {
                    bytes = message.getBytes(locale.getEncoding());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
        }

        // A null message, or an encoding the platform does not support, leaves bytes null. That
        // writes a length of 0 and an all-zero slot instead of failing the command.
        if (bytes != null)
            dataLength = Math.min(13, bytes.length);

        param[paramIndex] = (byte) dataLength;
        if (bytes != null)
            System.arraycopy(bytes, 0, param, paramIndex + 1, dataLength);

        // Each message slot is always 14 bytes (one length byte plus 13 data bytes), whatever the
        // message length, so the next field always starts 14 bytes later. For "HELLO" in a
        // one-byte encoding, the slot holds 5, then the five bytes, then eight zero bytes.
        return (paramIndex + 1 + 13);
    }

    /**
     * KPOS SDK
     * SetDisplayMessageAndReadKeypad_POS()
     *
     * @param lineNumber1 message id of line 1
     * @param lineNumber2 message id of line 2
     * @param lineNumber3 message id of line 3
     * @param lineNumber4 message id of line 4
     * @param locale KPOSLocale used for the messages
     * @param displayType Display message keypad type (0 or 1)
     * @param isMaskingEnabled Specifies the keypad input masking
     * @param keypadIndicateLine line number of the key input (1 ~ 4)
     * @param alignment alignment of the key input
     * @param maxLenKeypadReturn Maximum length of key values (1 ~ 13)
     * @param timeout Command timeout value in second. If 0 is specified, no timeout will be set.
     * @return result ( Refer to SDK Status )
     */
    public int SetDisplayMessageAndReadKeypad_POS(short lineNumber1, short lineNumber2, short lineNumber3, short lineNumber4, KPOSConstants.KPOSLocale locale, short displayType, boolean isMaskingEnabled, short keypadIndicateLine, KPOSConstants.KPOSAlign alignment, short maxLenKeypadReturn, short timeout) {
        int st = checkExecCondition();
        if(st != 0) {
            return st;
        }

        KDCCommandResult result;
        if(locale == null) locale = KPOSConstants.KPOSLocale.ENGLISH;

        //check params
        if(displayType != 0 && displayType != 1)
            return  514;
        if(keypadIndicateLine < 1 || keypadIndicateLine > 4)
            return  514;
        if(maxLenKeypadReturn < 1 || maxLenKeypadReturn > 13)
            return  514;

        // 16 = 2 timeout + 1 locale + 4 two-byte line ids + 5 one-byte options.
        byte[] paramByte = new byte[16];
        int index = 0;
        //param1: timeout(2)
        paramByte[index++] = (byte) ((timeout >> 8) & 0xFF);
        paramByte[index++] = (byte) (timeout & 0xFF);
        //param2: locale(1)
        paramByte[index++] = locale.getId();
        //param3,4,5,6
        paramByte[index++] = (byte) ((lineNumber1 >> 8) & 0xFF);
        paramByte[index++] = (byte) (lineNumber1 & 0xFF);
        paramByte[index++] = (byte) ((lineNumber2 >> 8) & 0xFF);
        paramByte[index++] = (byte) (lineNumber2 & 0xFF);
        paramByte[index++] = (byte) ((lineNumber3 >> 8) & 0xFF);
        paramByte[index++] = (byte) (lineNumber3 & 0xFF);
        paramByte[index++] = (byte) ((lineNumber4 >> 8) & 0xFF);
        paramByte[index++] = (byte) (lineNumber4 & 0xFF);
        //param7
        paramByte[index++] = (byte) (displayType & 0xFF);
        //param8
        paramByte[index++] = (byte) (isMaskingEnabled ? 1 : 0);
        //param9
        paramByte[index++] = (byte) (keypadIndicateLine & 0xFF);
        //param10
        paramByte[index++] = (byte) alignment.value();
        //param11
        paramByte[index++] = (byte) (maxLenKeypadReturn & 0xFF);

        // Uses the same header layout as the text version, but with two-byte message ids in place
        // of the 14-byte text slots.
        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 20995), paramByte);
        result = execCommand(command);

        return calculateResultCode(result.getRawResult());
    }

    public int SetDisplayMessageAndReadKeypad_POS(String message1, String message2, String message3, String message4, KPOSConstants.KPOSLocale locale, short displayType, boolean isMaskingEnabled, short keypadIndicateLine, KPOSConstants.KPOSAlign alignment, short maxLenKeypadReturn, short timeout) {
        int st = checkExecCondition();
        if(st != 0) {
            return st;
        }

        KDCCommandResult result;
        if(locale == null) locale = KPOSConstants.KPOSLocale.ENGLISH;

        //check params
        if(displayType != 0 && displayType != 1)
            return  514;
        if(keypadIndicateLine < 1 || keypadIndicateLine > 4)
            return  514;
        if(maxLenKeypadReturn < 1 || maxLenKeypadReturn > 13)
            return  514;

        // 64 = 2 timeout + 1 locale + 4 message slots of 14 + 5 one-byte options.
        byte[] paramByte = new byte[64];
        int index = 0;
        //param1: timeout(2)
        paramByte[index++] = (byte) ((timeout >> 8) & 0xFF);
        paramByte[index++] = (byte) (timeout & 0xFF);
        //param2: locale(1)
        paramByte[index++] = locale.getId();
        //param3,4,5,6
        index = setMessageParam(message1, 0, paramByte, index, locale);
        index = setMessageParam(message2, 0, paramByte, index, locale);
        index = setMessageParam(message3, 0, paramByte, index, locale);
        index = setMessageParam(message4, 0, paramByte, index, locale);

        //param7
        paramByte[index++] = (byte) (displayType & 0xFF);
        //param8
        paramByte[index++] = (byte) (isMaskingEnabled ? 1 : 0);
        //param9
        paramByte[index++] = (byte) (keypadIndicateLine & 0xFF);
        //param10
        paramByte[index++] = (byte) alignment.value();
        //param11
        paramByte[index++] = (byte) (maxLenKeypadReturn & 0xFF);

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 20996), paramByte);
        result = execCommand(command);

        return calculateResultCode(result.getRawResult());
    }

    public int SetDisplayMessageAndSelectItem_POS(String message1, String message2, String message3, KPOSConstants.KPOSLocale locale, short firstItemLineNumber, String[] idMessages, short timeout) {
        int st = checkExecCondition();
        if(st != 0) {
            return st;
        }

        KDCCommandResult result;
        if(locale == null) locale = KPOSConstants.KPOSLocale.ENGLISH;

        // A null or empty item array, or a first line outside 1..4, is rejected with 514 before
        // anything is sent.
        if(idMessages == null || idMessages.length == 0)
            return  514;
        if(firstItemLineNumber < 1 || firstItemLineNumber > 4)
            return  514;

        List<String> idMessageList;
        // No more than 8 items are sent. Extra entries are dropped without an error, and the count
        // byte matches the list that is sent.
        if(idMessages.length > 8)
            idMessageList = Arrays.asList(idMessages).subList(0, 8);
        else
            idMessageList = Arrays.asList(idMessages);

        // Three 14-byte message slots, then one byte for the first line and one for the item
        // count, then 13 bytes per item. With 8 items: 2 + 1 + 42 + 1 + 1 + 104 = 151.
        int paramLen = 2 + 1 + 14 * 3 + 1 + 1 + idMessageList.size() * 13;
        byte[] paramByte = new byte[paramLen];
        int index = 0;
        //param1: timeout(2)
        paramByte[index++] = (byte) ((timeout >> 8) & 0xFF);
        paramByte[index++] = (byte) (timeout & 0xFF);
        //param2: locale(1)
        paramByte[index++] = locale.getId();
        //param 3: text messages for 3 lines
        index = setMessageParam(message1, 0, paramByte, index, locale);
        index = setMessageParam(message2, 0, paramByte, index, locale);
        index = setMessageParam(message3, 0, paramByte, index, locale);
        //param 4: first item line number
        paramByte[index++] = (byte) firstItemLineNumber;
        //param 5: number of items
        paramByte[index++] = (byte) idMessageList.size();
        //param 6: item messages, 13 bytes each
        for(String id: idMessageList) {
            int dataLength = 0;
            byte[] bytes = null;
            try {
                bytes = id.getBytes(locale.getEncoding());
                dataLength = bytes.length;
                System.arraycopy(bytes, 0, paramByte, index, Math.min(dataLength, 13));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            index += 13;
        }

        KPOSCommand command = new KPOSCommand(KDCConverter.To2ByteArray((short) 20997), paramByte);
        result = execCommand(command);

        return calculateResultCode(result.getRawResult());
    }

    /**
     * KPOS SDK
     * ClearDisplayAndCancelKeypad_POS
     *
     * @return result ( Refer to SDK Status )
     */
    public int ClearDisplayAndCancelKeypad_POS() {
        int st = checkExecCondition();
        if(st != 0) {
            return st;
        }

        // Takes no parameters; only the two-byte command code is sent.
        KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20998)));
        return calculateResultCode(result.getRawResult());
    }

    /**
     * KPOS SDK
     * StartDownload_POS()
     *
     * @return result ( Refer to SDK Status )
     */
    public int StartDownload_POS() {
        int st = checkExecCondition();
        if(st != 0) {
            return st;
        }

        KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17409)));
        return calculateResultCode(result.getRawResult());
    }

    /**
     * KPOS SDK
     * SendDownloadData_POS(byte[] sampledata)
     *
     * @param sequenceNo sequence No. of data.
     * @param sampledata data bytes.
     * @return result ( Refer to SDK Status )
     */
    public int SendDownloadData_POS(short sequenceNo, byte[] sampledata) {
        int st = checkExecCondition();
        if(st != 0) {
            return st;
        }

        KDCCommandResult result;

        byte[] paramByte = new byte[sampledata.length + 2];
        //int:sample number
        paramByte[0] = (byte) ((sequenceNo >> 8) & 0xFF);
        paramByte[1] = (byte) (sequenceNo & 0xFF);

        //sample data
        System.arraycopy(sampledata, 0, paramByte, 2, sampledata.length);

        // This goes through execDownloadCommand rather than execCommand, unlike the other POS
        // commands here.
        result = execDownloadCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17410), paramByte));

        return calculateResultCode(result.getRawResult());
    }

    //***************************************************************
    //*
    //* checkExecCondition()
    //*
    //***************************************************************
    private int checkExecCondition() {
        // The busy state is checked before activation, so a reader that is both busy and inactive
        // returns 3. Callers pass any nonzero value straight back without sending a command.
        if (_deviceState != States.IDLE_STATE) {
            return 3;
        }
        else if (!_isActivated) {
            return 5;
        }

        return 0;
    }

    //***************************************************************
    //* GetSDKRevisionHistory()
    //* Returns the revision history of this SDK.
    //* @return SDK revision history
    //***************************************************************
	public String GetSDKRevisionHistory() {
		// Lines end in \r\n, and every version heading starts with an extra \n, so versions are
		// separated by a blank line.
		String revisionHistory =  "[[ SDK Revision History ]]\r\n" +
			     "\nV3.03.00\r\n" +
			     "- API name unification and Additional APIs implementation.\r\n" +
			     "- Bluetooth Auto Reconnection(Application).\r\n" +
                 "- Added KDC400P and KDC250P models\r\n" +
			     "\nV3.02.00\r\n" +
			     "- Added ezVSP feature\r\n" +
			     "- Added Payment Application Generator features\r\n" +
			     "- Added KDC350D2 model\r\n" +
			     "\nV3.01.02\r\n" +
             	 "- Fix a bug on event handling not to change STATE when Event occurs\r\n" +
				 "\nV3.01.01\r\n" +
				 "- Added KDC20D model\r\n" +
                 "\nV3.01.00\r\n" +
                 "- Unified with KDC500 Payment APIs\r\n" +
		    	 "\nV3.00.07\r\n" +
    			 "- Fixed a bug on the connection waiting while loop\r\n" +
    			 "\nV3.00.06\r\n" +
    			 "- Added KDC350L2WiFi model\r\n" +
    			 "- Fixed no data returning to application when connect from KDC\r\n" +
    			 "\nV3.00.05\r\n" +
            	 "- Changed IsAutoTriggerEnabled() to return 0:Disabled, 1:Enabled and others:Command Failed\r\n" +
    			 "\nV3.00.04T7\r\n" +
                 "- Generate BarcodeDataReceived event when failed to read barcode with SoftwareTrigger() API\r\n" +
                 "- Added an API GetDataBytesLength() to get the length of data length\r\n" +
                 "\nV3.00.04T6\r\n" +
                 "- Generate BarcodeDataReceived event when failed to read barcode with SoftwareTrigger() API\r\n" +
                 "- Added an API GetDataBytesLength() to get the length of data length\r\n" +
                 "\nV3.00.04T5\r\n" +
                 "- Added APIs to write NDEF/Binary data to NFC tag(Mifare UL and ULC only)\r\n" +
            	 "\nV3.00.04T4\r\n" +
            	 "- Support synchronization of stored data\r\n" +
			     "\nV3.00.04T3\r\n" +
			     "- Support KDC500 mPOS features\r\n" +
			     "\nV3.00.04T2\r\n" +
			     "- Fixed crash when serial number is wrong or null\r\n" +
				 "\nV3.00.04T1\r\n" +
				 "- Fixed SetDataPrefix(), SetDataSuffix() API issue\r\n" +
				 "\nV3.00.03\r\n" +
				 "- Added barcode type GS1 Omni, GS1 Limited and GS1 Expanded into 1D model\r\n" +
				 "\nV3.00.02\r\n" +
				 "- Fixed a bug to handle text message: SetDisplayMessage()\r\n" +
				 "- Expose KDCDevinceInfo class for APIs SetSymbology() and SetbarcodeOption()\r\n" +
				 "- Added GetSDKRevisionHistory() API\r\n" +
				 "- Changed data received notification generation to use separate thread\r\n" +
				 "- Fixed exception when serial number is not correct\r\n" +
				 "- Fixed exception when Disconnect() is called when not connected\r\n" +
				 "\nV3.00.01\r\n" +
				 "- Added NFC Data handling with extended format\r\n" +
				 "\nV3.00.00\r\n" +
				 "- Initial version\r\n";
		return revisionHistory;
    }

    //***************************************************************
    //* class BarcodeDataThread extends Thread
    //*
    //***************************************************************
    class BarcodeDataThread extends Thread
    {
        private KDCData wedgedData;

        BarcodeDataThread(KDCData _wedgedData) {
            wedgedData = _wedgedData;
        }

        @Override
        public void run()
        {
            // The flag is cleared before the listeners run, so a listener that starts another
            // software trigger is not undone by this reset.
            bIsSoftwareTrigger = false;

            if(_barcodeDataReceivedListener != null)
                _barcodeDataReceivedListener.BarcodeDataReceived(wedgedData);

            // Barcode data that carries a GPS fix is also passed to the GPS listener, after the
            // barcode listener.
            if(wedgedData._gpsData != null && _gpsDataReceivedListener != null)
                _gpsDataReceivedListener.GPSDataReceived(wedgedData);

            // eventFired() runs even when no listener is registered, so anything waiting on the
            // event is still released.
            eventFired();
        }
    }

    //***************************************************************
    //* class NFCDataThread extends Thread
    //*
    //***************************************************************
    class NFCDataThread extends Thread
    {
        private KDCData wedgedData;

        NFCDataThread(KDCData _wedgedData) {
            wedgedData = _wedgedData;
        }

        @Override
        public void run()
        {
            if(_nfcDataReceivedListener != null)
                _nfcDataReceivedListener.NFCDataReceived(wedgedData);

            // eventFired() is still called with no NFC listener set.
            eventFired();
        }
    }

    //***************************************************************
    //* class MSRDataThread extends Thread
    //*
    //***************************************************************
    class MSRDataThread extends Thread
    {
        private KDCData wedgedData;

        MSRDataThread(KDCData _wedgedData) {
            wedgedData = _wedgedData;
        }

        @Override
        public void run()
        {
            if(_msrDataReceivedListener != null)
                _msrDataReceivedListener.MSRDataReceived(wedgedData);

            // eventFired() is still called with no MSR listener set.
            eventFired();
        }
    }

    //***************************************************************
    //* class GPSDataThread extends Thread
    //*
    //***************************************************************
    class GPSDataThread extends Thread
    {
        private KDCData wedgedData;

        GPSDataThread(KDCData _wedgedData) {
            wedgedData = _wedgedData;
        }

        @Override
        public void run()
        {
            if(_gpsDataReceivedListener != null)
                _gpsDataReceivedListener.GPSDataReceived(wedgedData);

            // eventFired() is still called with no GPS listener set.
            eventFired();
        }
    }

    //***************************************************************
    //* class DataThread extends Thread
    //*
    //***************************************************************
    class DataThread extends Thread
    {
        private KDCData wedgedData;

        DataThread(KDCData _wedgedData) {
            wedgedData = _wedgedData;
        }

        @Override
        public void run()
        {
            if(_dataReceivedListener != null)
                _dataReceivedListener.DataReceived(wedgedData);

            // eventFired() is still called with no data listener set.
            eventFired();
        }
    }

    //***************************************************************
    //* class KPOSDataThread extends Thread
    //*
    //***************************************************************
    class KPOSDataThread extends Thread
    {
        private KPOSData posData;

        KPOSDataThread(KPOSData _data) {
            posData = _data;
        }

        @Override
        public void run()
        {
            if(_posDataReceivedListener != null)
                _posDataReceivedListener.POSDataReceived(posData);

            // eventFired() is still called with no POS listener set.
            eventFired();
        }
    }

    //***************************************************************
    //* class GetStoredDataSingleThread extends Thread
    //*
    //***************************************************************
    class GetStoredDataSingleThread extends Thread
    {
    	@Override
        public void run()
        {
    		int numOfTries;
    		int numberofstoredbarcode = GetNumberOfStoredBarcode();

    		// Wait limits at 10 ms per try: 1000 tries is about 10 s on POS-capable readers, 300
    		// is about 3 s on the others.
    		if(IsPOSSupported())
    			numOfTries = 1000;
    		else
    			numOfTries = 300;

    		// Records are fetched one at a time. Each "p" request is sent without waiting, then
    		// this thread polls until a data event sets _eventFired.
    		for(int ii=0; ii<numberofstoredbarcode; ii++) {
                Log.d("KDCReader", "index: " + Integer.toHexString(ii));
    			execCommandNoWait(new KDCCommand("p", ii), false);
    			// The counter and flag are reset for every record, so each record gets its full
    			// wait.
    			_numberOfTries = 0;
     			_eventFired = false;

    			while(_eventFired == false) {
     				try {
    					_numberOfTries++;
    					// Passing the limit marks the device state and _lastCommandState as
    					// COMMAND_FAILED. The loop itself ends only when _eventFired becomes true.
    					if(_numberOfTries > numOfTries) {
    						changeDeviceState(States.COMMAND_FAILED);
                            _lastCommandState = States.COMMAND_FAILED;
    					}
    					Thread.sleep(10);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		}
        }
    }
}
