package pelvatia.kdc.sdk;

import java.util.Arrays;
import java.util.Calendar;

public class KDCReader
    implements KDCConnectionObserver.ConnectionStateListener, KDCConnectionObserver.HandleDataListener {



	/**
	 * Set WiFi protocol for WiFi connection
	 * 
	 * @param protocol
	 *            the protocol to set
	 * @return true for success, false otherwise
	 */
	public boolean SetWiFiProtocol(KDCConstants.WiFiProtocol protocol) {
		// A null protocol returns false without sending any command.
		if (protocol == null)
			return false;

		// Create KDCCommand using specified command information
		KDCCommandResult result = execCommand(new KDCCommand("GwSLS", protocol.ordinal()));
		return result.getStatus();
	}

	/**
	 * Get WiFi protocol set to current KDC
	 * 
	 * @return current WiFi protocol, UDP if the reply matches no protocol
	 */
	public KDCConstants.WiFiProtocol GetWiFiProtocol() {
		// Create KDCCommand using specified command information
		KDCCommandResult result = execCommand(new KDCCommand("GwSLG"));

		// UDP is the default that is returned when the loop finds no match.
		KDCConstants.WiFiProtocol retProtocol = KDCConstants.WiFiProtocol.UDP;
		int ordinal = KDCConverter.ToInt32(result.getRawResult());

		// Any ordinal that does not match a WiFiProtocol constant falls back to UDP rather than
		// failing.
		for (KDCConstants.WiFiProtocol protocol : KDCConstants.WiFiProtocol.values()) {
			if (ordinal == protocol.ordinal()) {
				retProtocol = protocol;
				break;
			}
		}

		return retProtocol;
	}

	/**
	 * Enable or disable SSL for WiFi connection
	 * 
	 * @param isEnabled
	 *            true to enable, false to disable
	 * @return true for success, false otherwise
	 */
	public boolean EnableWiFiSSL(boolean isEnabled) {
		KDCCommandResult result = execCommand(new KDCCommand("GwSSS", isEnabled));
		return result.getStatus();
	}

	/**
	 * Determine whether SSL is set to KDC or not
	 * 
	 * @return true if SSL is set, false otherwise
	 */
	public boolean IsWiFiSSLEnabled() {
		KDCCommandResult result = execCommand(new KDCCommand("GwSSG"));
		return KDCConverter.ToBoolean(result.getRawResult());
	}

	/**
	 * Set server page for the server
	 * 
	 * @param page
	 *            the server page to set
	 * @return true for success, false otherwise
	 */
	public boolean SetWiFiServerPage(String page) {
		// A null page is sent as an empty string, so the command is still issued.
		if (page == null) {
			page = "";
		}

		// Create KDCCommand using specified command information
		KDCCommand cmd = new KDCCommand("GwSPS", page);
		// String setters end the value with a carriage return.
		cmd.setTerminator("\r");
		KDCCommandResult result = execCommand(cmd);
		return result.getStatus();
	}

	/**
	 * Get server page set to KDC
	 * 
	 * @return current server page
	 */
	public String GetWiFiServerPage() {
		// Create KDCCommand using specified command information
		KDCCommandResult result = execCommand(new KDCCommand("GwSPG"));
		return result.getResult();
	}

	/**
	 * Set WIFI certification data
	 * 
	 * @param buffer
	 *            the buffer data to set for certification, can be null
	 * @return true for success, false otherwise
	 */
	public boolean SetWiFiCertification(byte[] buffer) {
		// A null buffer returns false and nothing is sent.
		if (buffer == null) {
			return false;
		}

		// The data length is sent ahead of the bytes themselves.
		KDCCommandResult result = execCommand(new KDCCommand("GwSCS", buffer.length, buffer));
		return result.getStatus();
	}

	/**
	 * Get WIFI certification currently set to KDC
	 * 
	 * @return the WiFi certification
	 */
	public byte[] GetWiFiCertification() {
		byte[] buffer = null;

		KDCCommandResult result = execCommand(new KDCCommand("GwSCG"));
		// The reply is only copied when the command succeeded and returned data; otherwise null is
		// returned.
		if (result.getStatus() && result.getRawResult() != null) {
			// Skip the first 2 bytes of the reply
			buffer = new byte[result.getRawResult().length - 2];
			System.arraycopy(result.getRawResult(), 2, buffer, 0, result.getRawResult().length - 2);
		}

		return buffer;
	}

	/**
	 * Set SSID for WiFi access point protocol
	 * 
	 * @param ssid
	 *            the SSID for WiFi access point
	 * @return true for success, false otherwise
	 */
	public boolean SetWiFiApSSID(String ssid) {
		// A null SSID is sent as an empty string.
		if (ssid == null) {
			ssid = "";
		}

		// Create KDCCommand using specified command information
		KDCCommand cmd = new KDCCommand("GwASS", ssid);
		cmd.setTerminator("\r");
		KDCCommandResult result = execCommand(cmd);
		return result.getStatus();
	}

	/**
	 * Get current SSID set to KDC
	 * 
	 * @return current SSID
	 */
	public String GetWiFiApSSID() {
		// Create KDCCommand using specified command information
		KDCCommandResult result = execCommand(new KDCCommand("GwASG"));
		return result.getResult();
	}

	/**
	 * Set passcode for WiFi access point connection
	 * 
	 * @param passcode
	 *            the passcode for access point connection
	 * @return true for success, false otherwise
	 */
	public boolean SetWiFiApPasscode(String passcode) {
		// A null passcode is sent as an empty string.
		if (passcode == null) {
			passcode = "";
		}

		// Create KDCCommand using specified command information
		KDCCommand cmd = new KDCCommand("GwAPS", passcode);
		cmd.setTerminator("\r");
		KDCCommandResult result = execCommand(cmd);
		return result.getStatus();
	}

	/**
	 * Get current password for WiFi access point mode
	 * 
	 * @return current password
	 */
	public String GetWiFiApPasscode() {
		// Create KDCCommand using specified command information
		KDCCommandResult result = execCommand(new KDCCommand("GwAPG"));
		return result.getResult();
	}

	/**
	 * Initiate software trigger
	 *
	 * @return POS result code
	 */
	public int SoftwareTrigger_POS() {
		// Every POS command first checks checkExecCondition. A non-zero code is returned as-is,
		// and no command is built or sent.
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 16651)));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Enable NFC feature
	 *
	 * @return POS result code
	 */
	public int EnableNFC_POS() {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = { 0x00, 0x00, 0x00, 0x00 };
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17923), paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Disable NFC feature
	 *
	 * @return POS result code
	 */
	public int DisableNFC_POS() {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17924)));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Enable magnetic stripe reader to read data
	 *
	 * @return POS result code
	 */
	public int EnableMSR_POS() {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = { 0x00 };
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17921), paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Disable magnetic stripe reader
	 *
	 * @return POS result code
	 */
	public int DisableMSR_POS() {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17922)));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Enable card reader
	 *
	 * @param target
	 *            the card reader target
	 *
	 * @return POS result code
	 */
	public int EnableCardReader_POS(short target) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// Only the low byte of target is sent, so values above 255 wrap; for example, 256 is sent
		// as 0.
		byte[] paramByte = { (byte) (target & 0xFF) };
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17925), paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Disable card reader
	 * 
	 * @param target
	 *            the card reader target
	 * 
	 * @return POS result code
	 */
	public int DisableCardReader_POS(short target) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = { (byte) (target & 0xFF) };
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17926), paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Read card data from card reader
	 *
	 * @param target
	 *            the card to read
	 * @param timeout
	 *            the timeout value for read operation
	 * @return POS result code
	 */
	public int ReadCard_POS(short target, short timeout) {
		// The encryption flag is always 0 on this path.
		return readCard_POS(target, (short) 0, timeout);
	}

	/**
	 * Read card data from card reader
	 * 
	 * @param target
	 *            the card to read
	 * @param encryptionFlag
	 *            the encryption flag
	 * @param timeout
	 *            the timeout value for read operation
	 * @return POS result code
	 */
	private int readCard_POS(short target, short encryptionFlag, short timeout) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// The layout is target, encryption flag, then the timeout high byte first. A timeout of
		// 300 is sent as 0x01, 0x2C.
		byte[] paramByte = { (byte) (target & 0xFF), (byte) (encryptionFlag & 0xFF), (byte) ((timeout >> 8) & 0xFF),
				(byte) (timeout & 0xFF) };

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20483), paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Cancel read card
	 *
	 * @param target
	 *           the card to cancel reading
	 * @return POS result code
	 */
	public int CancelReadCard_POS(short target) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = { (byte) (target & 0xFF) };
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20484), paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Select EMV application on EMV card
	 *
	 * @param aid
	 *            the index of EMV application
	 * @return POS result code
	 */
	public int SelectEMVApplication_POS(short aid) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = { (byte) (aid & 0xFF) };
		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20494), paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Initiate EMV transaction
	 * 
	 * @param pinblockFormat
	 *            the pinblock format
	 * @param maxDigit
	 *            the maximum digit for PIN entry
	 * @param transType
	 *            the transaction type
	 * @param authAmount
	 *            the authorization amount
	 * @param otherAmount
	 *            the other amount
	 * @param additionalOperation
	 *            the additional operation
	 * @return POS result code
	 */
	public int InitiateEMVTransaction_POS(short pinblockFormat, short maxDigit, short transType, int authAmount, int otherAmount,
			short additionalOperation) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// The layout is 3 single bytes, two 4-byte amounts and one trailing byte, for a total of 3
		// + 4 + 4 + 1 = 12.
		byte[] paramByte = new byte[12];
		int i = 0;
		paramByte[i++] = (byte) (pinblockFormat & 0xFF);
		paramByte[i++] = (byte) (maxDigit & 0xFF);
		paramByte[i++] = (byte) (transType & 0xFF);

		// 4 bytes, auth amount
		System.arraycopy(KDCConverter.To4ByteArray(authAmount), 0, paramByte, i, 4);
		i += 4;

		// 4 bytes, other amount
		System.arraycopy(KDCConverter.To4ByteArray(otherAmount), 0, paramByte, i, 4);
		i += 4;

		paramByte[i++] = (byte) (additionalOperation & 0xFF);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20495), paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Select EMV application and initiate EMV transaction
	 * 
	 * @param pinblockFormat
	 *            the pinblock format
	 * @param maxDigit
	 *            the maximum digit for PIN entry
	 * @param aid
	 *            the index of EMV application
	 * @param transType
	 *            the transaction type
	 * @param authAmount
	 *            the authorization amount
	 * @param otherAmount
	 *            the other amount
	 * @param additionalOperation
	 *            the additional operation
	 * @return POS result code
	 */
	public int SelectApplicationAndInitiateEMVTransaction_POS(short pinblockFormat, short maxDigit, short aid, short transType, int authAmount,
			int otherAmount, short additionalOperation) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// This is the same layout as InitiateEMVTransaction_POS with the aid byte inserted after
		// maxDigit, for a total of 4 + 4 + 4 + 1 = 13.
		byte[] paramByte = new byte[13];
		int i = 0;
		paramByte[i++] = (byte) (pinblockFormat & 0xFF);
		paramByte[i++] = (byte) (maxDigit & 0xFF);
		paramByte[i++] = (byte) (aid & 0xFF);
		paramByte[i++] = (byte) (transType & 0xFF);

		// 4 bytes, amount
		System.arraycopy(KDCConverter.To4ByteArray(authAmount), 0, paramByte, i, 4);
		i += 4;

		// 4 bytes, other amount
		System.arraycopy(KDCConverter.To4ByteArray(otherAmount), 0, paramByte, i, 4);
		i += 4;

		paramByte[i++] = (byte) (additionalOperation & 0xFF);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20489),
				paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Reply EMV transaction
	 * 
	 * @param tagList
	 *            the EMV tag list to send, can be null
	 * 
	 * @return POS result code
	 */
	public int ReplyEMVTransaction_POS(KPOSEMVTagList tagList) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		short sendTLVsLength = 0;
		if (tagList != null) {
			sendTLVsLength = tagList.GetLength();
		}

		// 2 bytes length followed by the TLVs
		byte[] paramByte = new byte[sendTLVsLength + 2];
		int i = 0;
		paramByte[i++] = (byte) ((sendTLVsLength >> 8) & 0xFF);
		paramByte[i++] = (byte) (sendTLVsLength & 0xFF);
		// GetTLVs is only called when the length is positive, so a null tagList is never
		// dereferenced.
		if (sendTLVsLength > 0) {
			System.arraycopy(tagList.GetTLVs(), 0, paramByte, i, sendTLVsLength);
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20490), paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Enter PIN using PIN pad
	 * 
	 * @param pan
	 *            the pan
	 * @param pinblockFormat
	 *            the pinblock format
	 * @param maxDigit
	 *            the maximum digit for PIN entry
	 * @param timeout
	 *            timeout
	 * @return POS result code
	 */
	public int EnterPIN_POS(String pan, short pinblockFormat, short maxDigit, short timeout) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		int panLen = 0;
		if (pan != null) {
			panLen = pan.length();
		}

		// The layout is pinblock format, max digit, timeout high and low bytes, PAN length, then
		// the PAN as ASCII. A null or empty PAN gives a 5-byte buffer with length 0.
		byte[] paramByte = new byte[panLen + 5];
		Arrays.fill(paramByte, (byte) 0);
		paramByte[0] = (byte) (pinblockFormat);
		paramByte[1] = (byte) (maxDigit);
		paramByte[2] = (byte) ((timeout >> 8) & 0xFF);
		paramByte[3] = (byte) (timeout & 0xFF);
		paramByte[4] = (byte) (panLen);
		if (panLen != 0) {
			byte[] panByte = null;
			try {
				panByte = pan.getBytes("US-ASCII");
			} catch (Exception e) {
				e.printStackTrace();
				// If the encoding fails, zeros of the PAN's length are sent, so the length byte at
				// index 4 still matches the bytes that follow.
				panByte = new byte[panLen];
				Arrays.fill(panByte, (byte) 0);
			}
			System.arraycopy(panByte, 0, paramByte, 5, panByte.length);
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20485), paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Cancel the response of command 0x5005
	 * 
	 * @return POS result code
	 */
	public int CancelEnterPIN_POS() {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 20486)));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Get device status
	 * 
	 * @return POS result
	 *
	 */
	public KPOSResult GetDeviceStatus_POS() {
		KPOSResult posResult = new KPOSResult();

		// Status getters return a KPOSResult rather than a bare code, so a failed exec condition
		// is placed into its result code.
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			posResult.setResultCode(resultCode);
			return posResult;
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17952)));
		byte[] respMessage = result.getRawResult();

		if (respMessage == null) {
			posResult.setResultCode(1);
			return posResult;
		}

		// Response message buffer does not have Result Code
		if (respMessage.length < 12) {
			posResult.setResultCode(1);
			return posResult;
		}

		// Set result code for UI
		posResult.setResultCode(respMessage, 10);
		// Device fields are filled only when the device reports code 0; any other code is returned
		// with nothing else set.
		if (posResult.GetResultCode() == 0) {
			// Response message buffer does not have whole data
			if (respMessage.length < 87) {
				return posResult;
			}

			byte[] bVersion = new byte[13];
			System.arraycopy(respMessage, 12, bVersion, 0, 10);
			bVersion[12] = 0;
			posResult.setSerialNumber(bVersion);

			System.arraycopy(respMessage, 22, bVersion, 0, 12);
			bVersion[12] = 0;
			posResult.setLoaderVersion(bVersion);

			System.arraycopy(respMessage, 34, bVersion, 0, 12);
			bVersion[12] = 0;
			posResult.setFirmwareVersion(bVersion);

			System.arraycopy(respMessage, 46, bVersion, 0, 12);
			bVersion[12] = 0;
			posResult.setApplicationVersion(bVersion);

			System.arraycopy(respMessage, 70, bVersion, 0, 12);
			bVersion[12] = 0;
			posResult.setBluetoothVersion(bVersion);

			posResult.setBarcodeType((short) (respMessage[82]));
			posResult.setBatteryStatus((short) (respMessage[84]));

			// Response message buffer does not have whole data
			if (respMessage.length < 108) {
				return posResult;
			}

			posResult.setNumOfEMVBatchData(respMessage, 85);

			bVersion = new byte[15];
			System.arraycopy(respMessage, 87, bVersion, 0, 14);
			bVersion[14] = 0;
			posResult.setBTName(bVersion);

			posResult.setCardEnableStatus((short) (respMessage[101]));

			// The keypad flag at index 106 is only read when the reply has at least 109 bytes;
			// otherwise it is left unset.
			if (respMessage.length < 109) {
				return posResult;
			}
			posResult.setKeypadMenuEntryEnabled((short) (respMessage[106]));
		}

		return posResult;
	}

	/**
	 * Set beep sound values for KDC POS command
	 * 
	 * @param keytoneVolume
	 *            the volume to set for key tone
	 * @param beepVolume
	 *            the volume to set for beep tone
	 * @param beepSoundFlag
	 *            the beep sound flag, true for enable beep sound, false for
	 *            disable beep sound
	 * @param enableBeepPowerOn
	 *            the flag for beep tone when power on, enable or disable
	 * @param enableBeepBarcode
	 *            the flag for beep tone when barcode or swiping, enable or
	 *            disable
	 * @param enableBeepConnection
	 *            the flag for beep tone when connection state, enable or disable
	 * @return POS result code
	 */
	public int SetBeepSound_POS(short keytoneVolume, short beepVolume, boolean beepSoundFlag, boolean enableBeepPowerOn,
			boolean enableBeepBarcode, boolean enableBeepConnection) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = new byte[6];
		int i = 0;

		// Volumes are truncated to one byte, and each boolean is sent as 1 or 0.
		paramByte[i++] = (byte) (keytoneVolume & 0xFF);
		paramByte[i++] = (byte) (beepVolume & 0xFF);
		paramByte[i++] = (byte) (beepSoundFlag ? 1 : 0);
		paramByte[i++] = (byte) (enableBeepPowerOn ? 1 : 0);
		paramByte[i++] = (byte) (enableBeepBarcode ? 1 : 0);
		paramByte[i++] = (byte) (enableBeepConnection ? 1 : 0);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17953), paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Get current beep sound values set to KDC
	 * <p/>
	 * Use same parameter values of SetBeepSound
	 * 
	 * @return POS result
	 */
	public KPOSResult GetBeepSound_POS() {
		KPOSResult posResult = new KPOSResult();

		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			posResult.setResultCode(resultCode);
			return posResult;
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17954)));
		byte[] respMessage = result.getRawResult();

		if (respMessage == null) {
			posResult.setResultCode(1);
			return posResult;
		}

		// Response message buffer does not have Result Code
		if (respMessage.length < 12) {
			posResult.setResultCode(1);
			return posResult;
		}

		// Set result code for UI
		posResult.setResultCode(respMessage, 10);
		if (posResult.GetResultCode() == 0) {
			// Response message buffer does not have whole data
			if (respMessage.length < 18) {
				return posResult;
			}

			posResult.setKeytoneVolume((short) (respMessage[12]));
			posResult.setBeepVolume((short) (respMessage[13]));
			posResult.setBeepSoundFlag((short) (respMessage[14]));
			posResult.setBeepOnPowerOnEvent((short) (respMessage[15]));
			posResult.setBeepOnBarcodeScanEvent((short) (respMessage[16]));
			posResult.setBeepOnConnectionEvent((short) (respMessage[17]));
		}

		return posResult;
	}

	/**
	 * Set keypad menu entry
	 * 
	 * @param enableKeypad
	 *            the enable/disable keypad entry flag
	 * 
	 * @return POS result code
	 */
	public int SetKeypadMenuEntry_POS(boolean enableKeypad) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = new byte[1];
		paramByte[0] = (byte) (enableKeypad ? 1 : 0);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17960), paramByte));
		result.getRawResult();
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Synchronize KDC time to application time.
	 * 
	 * @return POS result code
	 */
	public int SyncDateTime_POS() {
		// The current time is taken from the default Calendar, so the device gets the
		// application's local time zone.
		Calendar appDateTime = Calendar.getInstance();
		return setDateTime_POS(appDateTime);
	}

	/**
	 * Set KDC time
	 * 
	 * @param cal
	 *            the Calendar object to set
	 * @return POS result code, 514 if the year is outside 2000-2099
	 */
	private int setDateTime_POS(Calendar cal) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = new byte[6];
		int i = 0;

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		// Only years 2000-2099 are accepted, because the year is sent as a single byte offset from
		// 2000 (2099 is sent as 99). Other years return 514 without sending anything.
		if (year < 2000 || year > 2099) {
			return 514;
		}

		year = year - 2000; // Convert to 1 byte
		// Calendar.MONTH is zero-based, so the month must be incremented before sending. For
		// example, March is 2 in Calendar and is sent as 3.
		month++; // Month starts from 0

		paramByte[i++] = (byte) (year & 0xFF);
		paramByte[i++] = (byte) (month & 0xFF);
		paramByte[i++] = (byte) (day & 0xFF);
		paramByte[i++] = (byte) (hour & 0xFF);
		paramByte[i++] = (byte) (min & 0xFF);
		paramByte[i++] = (byte) (sec & 0xFF);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17965), paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Get KDC time
	 * 
	 * @return POS result
	 */
	public KPOSResult GetDateTime_POS() {
		KPOSResult posResult = new KPOSResult();

		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			posResult.setResultCode(resultCode);
			return posResult;
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17966)));
		byte[] respMessage = result.getRawResult();

		if (respMessage == null) {
			posResult.setResultCode(1);
			return posResult;
		}

		// Response message buffer does not have Result Code
		if (respMessage.length < 12) {
			posResult.setResultCode(1);
			return posResult;
		}

		// Set result code for UI
		posResult.setResultCode(respMessage, 10);

		if (posResult.GetResultCode() == 0) {
			// Response message buffer does not have whole data
			if (respMessage.length < 18) {
				return posResult;
			}

			// Each byte is passed to setDateTime unchanged, including the year as it was received.
			int year = respMessage[12];
			int month = respMessage[13];
			int day = respMessage[14];
			int hour = respMessage[15];
			int min = respMessage[16];
			int sec = respMessage[17];
			posResult.setDateTime(year, month, day, hour, min, sec);
		}

		return posResult;
	}

	/**
	 * Enable battery alarm
	 * 
	 * @param interval the interval for reporting battery status, allowed range
	 *                 is (0,3600]
	 * @param level    the battery level for the alarm
	 * 
	 * @return POS result code, 514 if interval is out of range.
	 */
	public int EnableBatteryAlarm_POS(short interval, short level) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// The valid range is 1-3600 inclusive; anything else returns 514 without sending. This
		// check runs after checkExecCondition, so a failed exec condition is reported first.
		if (interval <= 0 || interval > 3600) {
			return 514;
		}

		byte[] paramByte = new byte[3];
		int i = 0;
		// The interval is sent high byte first, so 3600 is sent as 0x0E, 0x10.
		paramByte[i++] = (byte) ((interval >> 8) & 0xFF);
		paramByte[i++] = (byte) (interval & 0xFF);
		paramByte[i++] = (byte) (level & 0xFF);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17927), paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Disable battery alarm
	 * 
	 * @return POS result code.
	 */
	public int DisableBatteryAlarm_POS() {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 17928)));
		result.getRawResult();
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Read data from POS data input device
	 * 
	 * @param titleID the title id
	 * @param target the POS peripheral port to read data
	 * @param timeout the timeout
	 * @param maxDigit the maximum length of digit to be input
	 * @param enableMask the flag to mask key input
	 * 
	 * @return POS result code
	 */
	public int ReadData_POS(short titleID, short target, short timeout, short maxDigit, boolean enableMask) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = new byte[7];
		int i = 0;
		// The layout is titleID (2 bytes, high first), target, timeout (2 bytes, high first), max
		// digit and mask flag, for 7 bytes in total.
		paramByte[i++] = (byte) ((titleID >> 8) & 0xFF);
		paramByte[i++] = (byte) (titleID & 0xFF);
		paramByte[i++] = (byte) (target & 0xFF);
		paramByte[i++] = (byte) ((timeout >> 8) & 0xFF);
		paramByte[i++] = (byte) (timeout & 0xFF);
		paramByte[i++] = (byte) (maxDigit & 0xFF);
		paramByte[i++] = (byte) (enableMask ? 1 : 0);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 16645), paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Cancel Read Data started by ReadData_POS
	 * 
	 * @return POS result code
	 */
	public int CancelReadData_POS() {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 16646)));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Find KDC
	 * 
	 * @param count the count value to send
	 * 
	 * @return result for executing POS command
	 */
	public int FindMyKDC_POS(short count) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		byte[] paramByte = new byte[1];
		paramByte[0] = (byte) (count & 0xFF);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 16650), paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Set display message
	 * 
	 * @param row1    the message for line 1
	 * @param row2    the message for line 2
	 * @param row3    the message for line 3
	 * @param row4    the message for line 4
	 * @param timeout value for displaying message
	 * @return POS result code
	 */
	public int SetDisplayMessage_POS(String row1, String row2, String row3, String row4, short timeout) {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		// The buffer has a fixed size of 58 bytes whatever the row lengths. The first two bytes
		// are the timeout, high byte first, and the four rows follow.
		byte[] paramByte = new byte[58];
		int i = 0;

		paramByte[i++] = (byte) ((timeout >> 8) & 0xFF);
		paramByte[i++] = (byte) (timeout & 0xFF);
		// Each setMessageParam call returns the offset where the next row starts, so the rows must
		// be written in order.
		i = setMessageParam(row1, 0, paramByte, i, null);
		i = setMessageParam(row2, 0, paramByte, i, null);
		i = setMessageParam(row3, 0, paramByte, i, null);
		// The returned offset is not needed after the last row.
		setMessageParam(row4, 0, paramByte, i, null);

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 16652), paramByte));
		return calculateResultCode(result.getRawResult());
	}

	/**
	 * Clear display
	 * 
	 * @return POS result code
	 */
	public int ClearDisplay_POS() {
		int resultCode = checkExecCondition();
		if (resultCode != 0) {
			return resultCode;
		}

		KDCCommandResult result = execCommand(new KPOSCommand(KDCConverter.To2ByteArray((short) 16642)));
		return calculateResultCode(result.getRawResult());
	}

}
