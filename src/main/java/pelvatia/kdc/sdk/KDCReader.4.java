package pelvatia.kdc.sdk;

import android.util.Log;
import java.nio.ByteBuffer;
import java.util.Arrays;

// Getters and setters for the reader settings; each one sends a command to the reader.
public class KDCReader implements KDCConnectionObserver.ConnectionStateListener, KDCConnectionObserver.HandleDataListener
{
	/**
	 * Null until GetBarcodeOption or GetSymbology builds it from the serial number. The
	 * Enable/Disable-all methods need it.
	 */
	private KDCDeviceInfo _kdcDeviceInfo = null;
	private GetStoredDataSingleThread getStoredDataSingleThread = null;

	private boolean isDecryptEnabled = false;
	private KDCConstants.AESBitLengths aesBitLengths;
	private byte[] aesKey = null;


	public int GetMinimumBarcodeLength(){
		KDCCommandResult resBarcodeLength = execCommand(new KDCCommand("l"));
		return KDCConverter.ToInt32(resBarcodeLength.getRawResult());
	}

	public boolean SetMinimumBarcodeLength(int minimumBarcodeLength){
		KDCCommandResult res = execCommand(new KDCCommand("L", minimumBarcodeLength));
		return res.getStatus();
	}

	public int GetNumberOfStoredBarcode(){
		KDCCommandResult resNumberOfStoredBarcode = execCommand(new KDCCommand("N"));
		return KDCConverter.ToInt32(resNumberOfStoredBarcode.getRawResult());
	}

	public void GetStoredDataSingle(){
		Log.d("KDCReader", "GetStoredDataSingle");
		// Only the newest thread is kept. interrupt() does not wait, so the previous thread may
		// still be finishing when the new one starts.
		if(getStoredDataSingleThread != null){
			getStoredDataSingleThread.interrupt();
			getStoredDataSingleThread = null;
		}
		getStoredDataSingleThread = new GetStoredDataSingleThread();
		getStoredDataSingleThread.start();
	}

	public KDCBarcodeOption GetBarcodeOption(){
		KDCCommandResult resBarcodeOption = execCommand(new KDCCommand("o"));
		KDCBarcodeOption kdcBarcodeOption = new KDCBarcodeOption(resBarcodeOption.getRawResult());

		// Built once from the serial number and then reused by later symbology and option calls.
		if (_kdcDeviceInfo == null)
			_kdcDeviceInfo = new KDCDeviceInfo(this.getSerialNumber());

		kdcBarcodeOption.Initialize(_kdcDeviceInfo);

		return kdcBarcodeOption;
	}

	public boolean SetBarcodeOption(KDCBarcodeOption barcodeOption, KDCDeviceInfo kdcDeviceInfo){
		KDCCommandResult res = execCommand(new KDCCommand("O", barcodeOption.GetCommand(kdcDeviceInfo), 500));
		return res.getStatus();
	}

	public boolean DisableAllOptions(){
		byte[] disabledAllSymbol = new byte[8];
		Arrays.fill(disabledAllSymbol, (byte) 0);
		// The && short-circuits. Until GetBarcodeOption or GetSymbology has filled _kdcDeviceInfo,
		// this returns false and sends nothing.
		return (_kdcDeviceInfo != null && SetBarcodeOption(new KDCBarcodeOption(disabledAllSymbol), _kdcDeviceInfo));
	}

	public boolean EnableAllOptions(){
		byte[] enabledAllSymbol;

		// The 2D layout is an 8-byte mask and the other is 4 bytes. putInt(4, ...) is an absolute
		// write to bytes 4-7, after the first putInt filled bytes 0-3 big-endian.
		if (IsModel2D())
			enabledAllSymbol = ByteBuffer.allocate(8).putInt(0x80100008).putInt(4, 0x4444E63).array();
		else
			enabledAllSymbol = ByteBuffer.allocate(4).putInt(0xFC8FE01).array();

		return (_kdcDeviceInfo != null && SetBarcodeOption(new KDCBarcodeOption(enabledAllSymbol), _kdcDeviceInfo));
	}

	public KDCSymbology GetSymbology(){
		KDCCommandResult resSymbology = execCommand(new KDCCommand("s"));
		KDCSymbology kdcSymbology = new KDCSymbology(resSymbology.getRawResult());

		// Built once from the serial number and then reused by later symbology and option calls.
		if (_kdcDeviceInfo == null)
			_kdcDeviceInfo = new KDCDeviceInfo(this.getSerialNumber());

		kdcSymbology.Initialize(_kdcDeviceInfo);

		return kdcSymbology;
	}

	public boolean SetSymbology(KDCSymbology symbology, KDCDeviceInfo kdcDeviceModelID){
		KDCCommandResult res = execCommand(new KDCCommand("S", symbology.GetCommand(kdcDeviceModelID), 500));
		return res.getStatus();
	}

	public boolean DisableAllSymbologies(){
		byte[] disabledAllSymbol = new byte[8];
		Arrays.fill(disabledAllSymbol, (byte) 0);
		return (_kdcDeviceInfo != null && SetSymbology(new KDCSymbology(disabledAllSymbol), _kdcDeviceInfo));
	}

	public boolean EnableAllSymbologies(){
		byte[] enabledAllSymbol;

		// The 2D layout is an 8-byte mask and the other is 4 bytes. The second int goes to bytes
		// 4-7 without moving the position.
		if (IsModel2D())
			enabledAllSymbol = ByteBuffer.allocate(8).putInt(0x1FFFFFF).putInt(4, 0x1FF7FF).array();
		else
			enabledAllSymbol = ByteBuffer.allocate(4).putInt(0xFFFFF).array();

		// Like DisableAllSymbologies, this returns false and sends nothing until _kdcDeviceInfo
		// has been built.
		return (_kdcDeviceInfo != null && SetSymbology(new KDCSymbology(enabledAllSymbol), _kdcDeviceInfo));
	}

	public int GetScanTimeout(){
		KDCCommandResult resScanTimeout = execCommand(new KDCCommand("t"));
		return KDCConverter.ToInt32(resScanTimeout.getRawResult());
	}

	public boolean SetScanTimeout(int scanTimeout){
		// Clamped to 100..10000 before sending. Example: 50 is sent as 100 and 20000 as 10000.
		if (scanTimeout < 100)
			scanTimeout = 100;
		else if (scanTimeout > 10000)
			scanTimeout = 10000;

		KDCCommandResult res = execCommand(new KDCCommand("T", scanTimeout));
		return res.getStatus();
	}

	public boolean SetDataProcessMode(KDCConstants.DataProcess dataProcess){
		// The enum ordinal is the wire value, sent here as a string. Reordering the enum constants
		// changes what the reader receives.
		KDCCommandResult res = execCommand(new KDCCommand("U", dataProcess.ordinal() + ""));
		return res.getStatus();
	}

	public KDCConstants.DataProcess GetDataProcessMode(){
		KDCCommandResult resDataProcess = execCommand(new KDCCommand("u"));
		return KDCConstants.DataProcess.GetDataProcess(KDCConverter.ToInt32(resDataProcess.getRawResult()));
	}

	boolean setDataFormat(KDCConstants.DataFormat dataFormat){
		// The enum ordinal is the wire value, so the order of the DataFormat constants must match
		// the reader.
		KDCCommandResult res = execCommand(new KDCCommand("w", dataFormat.ordinal()));
		// Reads the format back so the cached device info matches the reader. This costs a second
		// round trip. The returned status belongs to the set command.
		if (_kdcDeviceInfo != null)
			_kdcDeviceInfo.setDataFormat(this.GetDataFormat());

		return res.getStatus();
	}

	public KDCConstants.DataFormat GetDataFormat(){
		KDCCommandResult resDataFormat = execCommand(new KDCCommand("GnF"));
		return KDCConstants.DataFormat.GetDataFormat(KDCConverter.ToInt32(resDataFormat.getRawResult()));
	}

	public String GetDataPrefix(){
		KDCCommandResult resDataPrefix = execCommand(new KDCCommand("GEGP"));
		return resDataPrefix.getResult();
	}

	public boolean SetDataPrefix(String prefix){
		// The prefix length is sent along with the text, and this command goes out without a
		// terminator.
		KDCCommandResult res = execCommandWoTerminator(new KDCCommand("GESP", prefix.length(), prefix));
		return res.getStatus();
	}

	public String GetDataSuffix(){
		KDCCommandResult resSuffix = execCommand(new KDCCommand("GEGS"));
		return resSuffix.getResult();
	}

	public boolean SetDataSuffix(String suffix){
		// The suffix length is sent along with the text, and this command goes out without a
		// terminator.
		KDCCommandResult res = execCommandWoTerminator(new KDCCommand("GESS", suffix.length(), suffix));
		return res.getStatus();
	}

	public boolean SetAIMIDSetting(KDCConstants.AIMIDStatus position){
		KDCCommandResult res = execCommand(new KDCCommand("GESA", position.GetAIMIDStatus()));
		return res.getStatus();
	}

	public KDCConstants.AIMIDStatus GetAIMIDSetting(){
		KDCCommandResult resAIMID = execCommand(new KDCCommand("GEGA"));
		return KDCConstants.AIMIDStatus.GetAIMIDStatus(KDCConverter.ToInt32(resAIMID.getRawResult()));
	}

	public KDCPartialDataOptions GetBarcodePartialDataOption(){
		return new KDCPartialDataOptions(GetPartialDataStartPosition(), GetPartialDataLength(), GetPartialDataAction());
	}

	public void SetBarcodePartialDataOption(KDCPartialDataOptions kdcPartialDataOption){
		// Three separate commands with their statuses ignored. If a later one fails, the earlier
		// settings stay applied on the reader.
		SetPartialDataStartPosition(kdcPartialDataOption.GetStartingPosition());
		SetPartialDataLength(kdcPartialDataOption.GetLength());
		SetPartialDataAction(kdcPartialDataOption.GetDataAction());
	}

	public boolean SetPartialDataStartPosition(int position){
		KDCCommandResult res = execCommand(new KDCCommand("GESO", position));
		return res.getStatus();
	}

	public int GetPartialDataStartPosition(){
		KDCCommandResult resPDStartPosition = execCommand(new KDCCommand("GEGO"));
		return KDCConverter.ToInt32(resPDStartPosition.getRawResult());
	}

	public boolean SetPartialDataLength(int partialDataLength){
		KDCCommandResult res = execCommand(new KDCCommand("GESL", partialDataLength));
		return res.getStatus();
	}

	public int GetPartialDataLength(){
		KDCCommandResult resPDLength = execCommand(new KDCCommand("GEGL"));
		return KDCConverter.ToInt32(resPDLength.getRawResult());
	}

	public boolean SetPartialDataAction(KDCConstants.PartialDataAction actionFlag){
		KDCCommandResult res = execCommand(new KDCCommand("GEST", actionFlag.ordinal()));
		return res.getStatus();
	}

	public KDCConstants.PartialDataAction GetPartialDataAction(){
		KDCCommandResult resActionFlag = execCommand(new KDCCommand("GEGT"));
		return KDCConstants.PartialDataAction.GetActionFlag(KDCConverter.ToInt32(resActionFlag.getRawResult()));
	}

	public boolean IsDuplicateCheckEnabled(){
		KDCCommandResult resDup = execCommand(new KDCCommand("GnDG"));
		return KDCConverter.ToBoolean(resDup.getRawResult());
	}

	public boolean EnableDuplicateCheck(boolean duplicateCheckON){
		KDCCommandResult res = execCommand(new KDCCommand(duplicateCheckON ? "GnDS1" : "GnDS0"));
		return res.getStatus();
	}

	public boolean IsAutoEraseEnabled(){
		KDCCommandResult resAutoErase = execCommand(new KDCCommand("GnEG"));
		return KDCConverter.ToBoolean(resAutoErase.getRawResult());
	}

	public boolean EnableAutoErase(boolean autoEraseON){
		KDCCommandResult res = execCommand(new KDCCommand(autoEraseON?"GnES1":"GnES0"));
		return res.getStatus();
	}

	public boolean IsMSRErrorBeepEnabled(){
		// On a reader without MSR this returns false, the same as "disabled".
		if (!IsMSRSupported())
			return false;

		KDCCommandResult resMSRError = execCommand(new KDCCommand("GnMBG"));
		return KDCConverter.ToBoolean(resMSRError.getRawResult());
	}

	public boolean EnableMSRErrorBeep(boolean enableMSRBeep){
		if (!IsMSRSupported())
			return false;

		KDCCommandResult res = execCommand(new KDCCommand("GnMBS", enableMSRBeep));
		return res.getStatus();
	}

	public KDCConstants.MSRDataType GetMSRDataType(){
		KDCCommandResult resMSRData = execCommand(new KDCCommand("GnMDG"));
		return KDCConstants.MSRDataType.GetMSRDataType(KDCConverter.ToInt32(resMSRData.getRawResult()));
	}

	public boolean SetMSRDataType(KDCConstants.MSRDataType type){
		KDCCommandResult res = execCommand(new KDCCommand("GnMDS", type.ordinal()));
		return res.getStatus();
	}

	public KDCConstants.MSRDataEncryption GetMSRDataEncryption(){
		KDCCommandResult resEncryptMSR = execCommand(new KDCCommand("GnMEG"));
		return KDCConstants.MSRDataEncryption.GetMSRDataEncryption(KDCConverter.ToInt32(resEncryptMSR.getRawResult()));
	}

	public boolean SetMSRDataEncryption(KDCConstants.MSRDataEncryption encryption){
		KDCCommandResult res = execCommand(new KDCCommand("GnMES", encryption.ordinal()));
		return res.getStatus();
	}

	public KDCConstants.MSRTrackSeparator GetMSRTrackSeparator(){
		KDCCommandResult resSeparator = execCommand(new KDCCommand("GnMSG"));
		return KDCConstants.MSRTrackSeparator.GetMSRTrackSeparator(KDCConverter.ToInt32(resSeparator.getRawResult()));
	}

	public boolean SetMSRTrackSeparator(KDCConstants.MSRTrackSeparator separator){
		KDCCommandResult res = execCommand(new KDCCommand("GnMSS", separator.ordinal()));
		return res.getStatus();
	}

	public KDCMSRTrack GetMSRTrackSelection(){
		KDCCommandResult res = execCommand(new KDCCommand("GnMTG"));
		return new KDCMSRTrack(res.getRawResult());
	}

	public boolean SetMSRTrackSelection(KDCMSRTrack tracks){
		KDCCommandResult res = execCommand(new KDCCommand("GnMTS", KDCConverter.ToHexString(tracks.GetTracks())));
		return res.getStatus();
	}

	public boolean FinishSynchronization(){
		KDCCommandResult res = execCommand(new KDCCommand("GS0"));
		return res.getStatus();
	}

	public boolean StartSynchronization(){
		KDCCommandResult res = execCommand(new KDCCommand("GS1"));
		return res.getStatus();
	}

	public boolean SetDataTerminator(KDCConstants.DataTerminator terminator){
		KDCCommandResult res = execCommand(new KDCCommand("GTS", terminator.ordinal()));
		return res.getStatus();
	}

	public KDCConstants.DataTerminator GetDataTerminator(){
		KDCCommandResult res = execCommand(new KDCCommand("GTG"));
		return KDCConstants.DataTerminator.GetDataTerminator(res.getResult());
	}

	public KDCConstants.RereadDelay GetAutoTriggerRereadDelay(){
		KDCCommandResult res = execCommand(new KDCCommand("GtGD"));
		return KDCConstants.RereadDelay.GetRereadDelay(KDCConverter.ToInt32(res.getRawResult()));
	}

	public boolean SetAutoTriggerRereadDelay(KDCConstants.RereadDelay delay){
		KDCCommandResult res = execCommand(new KDCCommand("GtSD", delay.ordinal()));
		return res.getStatus();
	}

	public int IsAutoTriggerEnabled(){
		KDCCommandResult resAutoETrigger = execCommand(new KDCCommand("GtGM"));
		// -1 means the reply was not 4 bytes long. Otherwise the value is whatever ToInt decodes,
		// not just 0 or 1.
		if (resAutoETrigger.getRawResult().length != 4)
			return -1;
		return KDCConverter.ToInt(resAutoETrigger.getRawResult());
	}

	public boolean EnableAutoTrigger(boolean autoTriggerON){
		KDCCommandResult res = execCommand(new KDCCommand(autoTriggerON?"GtSM1":"GtSM0"));
		return res.getStatus();
	}

	public boolean SetMenuPassword(String password){
		// Null or "0" sends the clear command. Any other password must be exactly 5 characters,
		// and each one, after upper-casing, must map to a PasswordValue. Otherwise false is
		// returned and nothing is sent.
		if (password == null || password.equals("0")) {
			KDCCommandResult res = execCommand(new KDCCommand("GW0", password));
			return res.getStatus();
		}
		if (password.length() != 5)
			return false;
		password = password.toUpperCase();
		for(int i=0; i<5; i++){
			if (KDCConstants.PasswordValue.GetPasswordValue(password.charAt(i)) == null)
				return false;
		}
		KDCCommandResult res = execCommand(new KDCCommand("GW1", password));
		return res.getStatus();
	}

	public boolean EnableAutoMenuExit(boolean autoExitMenuON){
		KDCCommandResult res = execCommand(new KDCCommand(autoExitMenuON?"GX1":"GX0"));
		return res.getStatus();
	}

	public boolean IsAutoMenuExitEnabled(){
		KDCCommandResult resAutoExitMenu = execCommand(new KDCCommand("GX2"));
		return KDCConverter.ToBoolean(resAutoExitMenu.getRawResult());
	}

	public boolean SetDisplayFormat(KDCConstants.DisplayFormat displayFormat){
		KDCCommandResult res = execCommand(new KDCCommand("GY", displayFormat.GetDisplayFormat()));
		return res.getStatus();
	}

	public boolean EnableGPSModulePower(boolean powerFlag){
		KDCCommandResult res = execCommand(new KDCCommand("GG1", powerFlag));
		return res.getStatus();
	}

	public boolean EnableGPSBypassDataMode(boolean byPassDataFlag){
		KDCCommandResult res = execCommand(new KDCCommand("GG2", byPassDataFlag));
		return res.getStatus();
	}

	public boolean ResetGPSModule(){
		KDCCommandResult res = execCommand(new KDCCommand("GG3"));
		return res.getStatus();
	}

	public boolean GPSAcquireTest(){
		KDCCommandResult res = execCommand(new KDCCommand("GG4"));
		return res.getStatus();
	}

	public boolean EnableGPSAutoPowerOff(boolean autoPowerOffFlag){
		KDCCommandResult res = execCommand(new KDCCommand("GG5", autoPowerOffFlag));
		return res.getStatus();
	}

	public KDCConstants.GPSPowerMode GetGPSPowerMode(){
		KDCCommandResult res = execCommand(new KDCCommand("GG6G"));
		return KDCConstants.GPSPowerMode.GetGPSPowerMode(KDCConverter.ToInt32(res.getRawResult()));
	}

	public boolean SetGPSPowerMode(KDCConstants.GPSPowerMode mode){
		KDCCommandResult res = execCommand(new KDCCommand("GG6S", mode.GetGPSPowerMode()));
		return res.getStatus();
	}

	public int GetGPSAutoPowerOffTimeout(){
		KDCCommandResult res = execCommand(new KDCCommand("GG7G"));
		return KDCConverter.ToInt32(res.getRawResult());
	}

	/**
	 * Uses the same GG7G command as GetGPSAutoPowerOffTimeout, so both return the same value.
	 */
	public int GetAutoPowerOffTimeout(){
		KDCCommandResult res = execCommand(new KDCCommand("GG7G"));
		return KDCConverter.ToInt32(res.getRawResult());
	}

	public boolean SetGPSAutoPowerOffTimeout(int timeout){
		KDCCommandResult res = execCommand(new KDCCommand("GG7S", timeout));
		return res.getStatus();
	}

	/**
	 * Uses the same GG7S command as SetGPSAutoPowerOffTimeout.
	 */
	public boolean SetAutoPowerOffTimeout(int timeout){
		KDCCommandResult res = execCommand(new KDCCommand("GG7S", timeout));
		return res.getStatus();
	}

	public boolean SetNFCDataFormat(KDCConstants.NFCDataFormat nfcDataFormat){
		// The enum ordinal is the wire value, sent here as a string. Reordering the enum constants
		// changes what the reader receives.
		KDCCommandResult res = execCommand(new KDCCommand("GRDS", nfcDataFormat.ordinal()+""));
		return res.getStatus();
	}

	public KDCConstants.NFCDataFormat GetNFCDataFormat(){
		KDCCommandResult res = execCommand(new KDCCommand("GRDG"));
		return KDCConstants.NFCDataFormat.GetNFCDataFormat(KDCConverter.ToInt32(res.getRawResult()));
	}

	public boolean IsNFCPowerEnabled(){
		// On a reader without NFC this returns false, the same as "powered off".
		if (!IsNFCSupported())
			return false;

		KDCCommandResult res = execCommand(new KDCCommand("GRNG"));
		return KDCConverter.ToBoolean(res.getRawResult());
	}

	public boolean EnableNFCPower(boolean enableNFCPower){
		if (!IsNFCSupported())
			return false;

		KDCCommandResult res = execCommand(new KDCCommand("GRNS", enableNFCPower));
		return res.getStatus();
	}

	public boolean IsNFCUIDOnlyEnabled(){
		KDCCommandResult res = execCommand(new KDCCommand("GRFG"));
		return KDCConverter.ToBoolean(res.getRawResult());
	}

	public boolean EnableNFCUIDOnly(boolean enableNFCUIDOnly){
		KDCCommandResult res = execCommand(new KDCCommand("GRFS", enableNFCUIDOnly));
		return res.getStatus();
	}

	public boolean IsNFCExtendedFormatEnabled(){
		KDCCommandResult res = execCommand(new KDCCommand("GRfG"));
		return res.getStatus();
	}

	public boolean EnableNFCExtendedFormat(boolean enableNFCExtendedFormat){
		KDCCommandResult res = execCommand(new KDCCommand("GRfS", enableNFCExtendedFormat));
		return res.getStatus();
	}

	public boolean WriteNDEFDataToNFCTag(byte[] nfcNDEFData){
		if (!IsNFCSupported())
			return false;


		// An empty or null message is rejected before anything is sent.
		if (nfcNDEFData == null || nfcNDEFData.length < 1)
			return false;

		final int HEADER_LENGTH = 2, TRAILER_LEGNTH = 1;

		byte[] nfcData = new byte[HEADER_LENGTH + nfcNDEFData.length + TRAILER_LEGNTH];

		// NDEF TLV: type 0x03, length, message, terminator 0xFE
		nfcData[0] = 0x03;
		// The length field is one byte, so it holds only the low 8 bits of the message length.
		// Example: a 10-byte message becomes 13 bytes: 0x03, 0x0A, the 10 message bytes, then
		// 0xFE.
		nfcData[1] = (byte)(nfcNDEFData.length);
		System.arraycopy(nfcNDEFData, 0, nfcData, HEADER_LENGTH, nfcNDEFData.length);
		nfcData[HEADER_LENGTH + nfcNDEFData.length] = (byte) 0xFE;

		// Returns true once the input checks pass and the command is sent; the command's status is
		// not read.
		execCommand(new KDCCommand("GRW", nfcData.length, nfcData));
		return true;
	}

	public boolean WriteBinaryDataToNFCTag(byte[] nfcData, int nfcDataLength){
		if (!IsNFCSupported())
			return false;

		if (nfcData == null || nfcDataLength < 1)
			return false;

		// Returns true once the input checks pass and the command is sent; the command's status is
		// not read.
		execCommand(new KDCCommand("GRW", nfcDataLength, nfcData));
		return true;
	}

	public boolean EnableDecryptMSRData(boolean isEnable, String key, KDCConstants.AESBitLengths length){
		if(!IsMSRSupported())
			return false;

		boolean bRet = true;
		isDecryptEnabled = isEnable;
		if (isDecryptEnabled){
			// With no key given, the key is read from the reader. If that also gives null,
			// decryption is turned back off and false is returned.
			if (key == null)
				key = GetAESKey();
			if (key != null)
			{
				aesBitLengths = length;
				switch (aesBitLengths){
					case AES_192_BITS:
						aesKey = new byte[24];
						break;
					case AES_256_BITS:
						aesKey = new byte[32];
						break;
					// Any length other than 192 or 256 bits gets a 16-byte key.
					default:
						aesKey = new byte[16];
						break;
				}

				Arrays.fill(aesKey, (byte) 0);
				// The key's bytes are copied into a zero-filled buffer sized by the chosen bit
				// length. Shorter keys are padded with zeros and longer ones are cut. Example: a
				// 10-character key with a 16-byte buffer leaves the last 6 bytes zero. getBytes()
				// uses the platform default charset.
				System.arraycopy(key.getBytes(), 0, aesKey, 0, Math.min(key.getBytes().length, aesKey.length));
			}
			else
			{
				isDecryptEnabled = false;
				bRet = false;
			}
		}

		// When disabling, this returns true and leaves the stored key and bit length as they were.
		return bRet;
	}

    public String GetAESKey(){
		if(!IsMSRSupported())
			return null;
		KDCCommandResult res = execCommand(new KDCCommand("GnMKG"));
		return res.getResult();
    }

    public boolean SetAESKey(String aesKey){
		if(!IsMSRSupported())
			return false;

		if (aesKey == null)
			return false;

		// The payload is the key length cast to one byte in hex, then '#', then the key text.
		KDCCommandResult res = execCommand(new KDCCommand("GnMKS", KDCConverter.ToHexString((byte)aesKey.length()) + "#" + aesKey));
		return res.getStatus();
    }

    public KDCConstants.AESBitLengths GetAESKeyLength(){
		KDCCommandResult res = execCommand(new KDCCommand("GnMkG"));
		return KDCConstants.AESBitLengths.GetAESBitLengths(KDCConverter.ToInt32(res.getRawResult()));
    }

    public boolean SetAESKeyLength(KDCConstants.AESBitLengths keyLength){
		if(!IsMSRSupported())
			return false;

		KDCCommandResult res = execCommand(new KDCCommand("GnMkS", keyLength.ordinal()));
		return res.getStatus();
    }
}
