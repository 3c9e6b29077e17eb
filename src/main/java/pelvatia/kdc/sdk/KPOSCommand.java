/*
 * Builds a request frame for the device: header, total length, reserved bytes, a 2-byte command,
 * optional parameters and a trailing CRC16. The frame is rebuilt from the stored command and
 * parameter on every GetCommandBytes call.
 */
package pelvatia.kdc.sdk;

class KPOSCommand extends KDCCommand {
	private byte[] _bcommand;
	private byte[] _bparam;
	
	KPOSCommand(byte[] command)
	{
		_bcommand = command;
		_bparam = null;
	}
	
	KPOSCommand(byte[] command, byte[] param)
	{
		_bcommand = command;
		_bparam = param;
	}
	
	@Override
	byte[] GetCommandBytes() {
		// The 12 bytes are 2 header, 2 length, 4 reserved, 2 command and 2 CRC, so a 5-byte
		// parameter gives a 17-byte frame. The length field counts the whole frame.
		short dataLength = 12;
		
		if ( _bparam != null )
			dataLength += (short)_bparam.length;
		
		byte[] commandBytes = new byte[dataLength];
		int len = 0;
		
		// 1. Header
		System.arraycopy(KPOSConstants.HEADER_REQ_BYTES, 0, commandBytes, len, 2); len += 2;;
		
		// 2. Data Length
		byte[] dataLengthBytes = KDCConverter.To2ByteArray(dataLength);
		System.arraycopy(dataLengthBytes, 0, commandBytes, 2, 2); len += 2;
		
		// 3. Reserved
		System.arraycopy(KPOSConstants.RESERVED_4BYTES, 0, commandBytes, len, 4); len += 4;
		
		// 4. Command Bytes
		System.arraycopy(_bcommand, 0, commandBytes, len, 2); len += 2;
		
		// 5. Param Bytes
		if ( _bparam != null )
		{
			System.arraycopy(_bparam, 0, commandBytes, len, _bparam.length);
			len += _bparam.length;
		}
		
		// 6. CRC Code
		short crcCode = KDCUtils.CalculateCRC16(commandBytes, len);
		byte[] crcCodeBytes = KDCConverter.To2ByteArray(crcCode);
		System.arraycopy(crcCodeBytes, 0, commandBytes, len, crcCodeBytes.length);
		len += crcCodeBytes.length;
		
		// 7. return
		return commandBytes;
	}
}
