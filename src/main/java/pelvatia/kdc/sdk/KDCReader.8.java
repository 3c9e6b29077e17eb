package pelvatia.kdc.sdk;

import java.util.Arrays;

/**
 * Each public command follows one pattern: check the connection, build the parameter bytes, run
 * the command, then decode the reply. Methods that return an int give the connection code, 514 for
 * a rejected argument, or the device result code.
 */
public class KDCReader implements KDCConnectionObserver.ConnectionStateListener, KDCConnectionObserver.HandleDataListener 
{
	public int EnableKeypad_POS(short line, short maxDigit, boolean clearFlag, boolean enableMask, short timeout)
	{
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;

			///////////////////////////////////////////////////////////////////////
			// Check arguments ...
			///////////////////////////////////////////////////////////////////////
			if (line < 1 || line > 4)
				return 514;
			// line must be 1 to 4 and maxDigit at most 13, otherwise 514 is returned. Here the
			// arguments are checked after the connection check.
			if (maxDigit > 13)
				return 514;
			
			///////////////////////////////////////////////////////////////////////
			// Send enable keypad command ...
			///////////////////////////////////////////////////////////////////////
			byte[] paramByte = new byte[6];
			int index = 0;
			// The six bytes go in this order: line, maxDigit, clear flag, mask flag, then the
			// timeout high byte and low byte. A timeout of 300 is sent as 0x01, 0x2C.
			paramByte[index++] = (byte)(line & 0xff);
			paramByte[index++] = (byte)(maxDigit & 0xff);
			paramByte[index++] = (byte)(clearFlag ? 1 : 0);
    		paramByte[index++] = (byte)(enableMask ? 1 : 0);
    		// A negative timeout is sent in its two's-complement form, so -1 is sent as 0xFF,
    		// 0xFF.
    		paramByte[index++] = (byte)((timeout >> 8) & 0xff);
    		paramByte[index++] = (byte)((timeout) & 0xff);
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 16653), paramByte);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}
	
	public int EnableKeypadEventOnly_POS()
	{
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Send enable keypad (event only) command ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 16654));
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}
	
	public int DisableKeypad_POS(boolean clearFlag)
	{
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Send disable keypad command ...
			///////////////////////////////////////////////////////////////////////
			byte[] paramByte = new byte[1];
			// The flag is sent as 1 when set and 0 otherwise.
			paramByte[0] = (byte)(clearFlag ? 1 : 0);
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 16655), paramByte);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	public int ReadEmvCLCard_POS(short pinblockFormat, short maxPINLength, short transactionType,
			int preTransactionAmount, int preTransactionOtherAmount, short onlinePINSupport, short timeout)
	{
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Send read EMV contactless card command ...
			///////////////////////////////////////////////////////////////////////
			int index = 0;
			byte[] paramByte = new byte[16];
    		// The 16 bytes are: timeout (2), pinblock format, max PIN length and transaction type
    		// (1 each), the two amounts (4 each), the online PIN flag (1) and two trailing bytes.
    		// index ends at exactly 16.
    		paramByte[index++] = (byte)((timeout >> 8) & 0xff);
    		paramByte[index++] = (byte)((timeout) & 0xff);
			// Only the low byte of each of these short values is sent.
			paramByte[index++] = (byte)(pinblockFormat & 0xff);
			paramByte[index++] = (byte)(maxPINLength & 0xff);
			paramByte[index++] = (byte)(transactionType & 0xff);
			System.arraycopy(KDCConverter.To4ByteArray(preTransactionAmount), 0, paramByte, index, 4);
			index += 4;
			System.arraycopy(KDCConverter.To4ByteArray(preTransactionOtherAmount), 0, paramByte, index, 4);
			index += 4;
			paramByte[index++] = (byte)(onlinePINSupport & 0xff);
			// The two trailing bytes are always sent as zero.
			paramByte[index++] = (byte)0x00;
			paramByte[index++] = (byte)0x00;
			
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 20491), paramByte);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}
	
	public int StopEmvCLTransaction_POS()
	{
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Send stop EMV contactless transaction command ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 20493));
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}
	
	// The result code is held in bytes 10 and 11 of the response.
	private int calculateResultCode(byte[] rawResult)
	{
		// A null response gives 1 and a response shorter than 12 bytes gives 4. Neither case reads
		// any device result code.
		if (rawResult != null)
		{
			if (rawResult.length >= 12)
			{
				byte[] temp = new byte[2];
				temp[0] = rawResult[10];
				temp[1] = rawResult[11];
				return KDCConverter.ToInt(temp);
			}
			else
				return 4;
		}
		else
			return 1;
	}
	
	/**
	 * Only key types 1 and 2 are accepted. The argument is checked before the connection, so a bad
	 * key type returns 514 even when the reader is disconnected.
	 */
	public int BeginRKLMode_POS(short keyType)
	{
		///////////////////////////////////////////////////////////////////////
		// Check arguments ...
		///////////////////////////////////////////////////////////////////////
		if (keyType != 1 && 
				keyType != 2)
			return 514;
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;

			///////////////////////////////////////////////////////////////////////
			// Call KDC command ...
			///////////////////////////////////////////////////////////////////////
			byte[] paramByte = new byte[1];
			// keyType is already limited to 1 or 2, so the single byte holds it exactly.
			paramByte[0] = (byte)(keyType & 0xff);
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 18177), paramByte);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	public int EndRKLMode_POS()
	{
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Send end RKL mode command ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 18178));
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	public KPOSResult GetRKLSerialNumberAndSignature_POS()
	{
		// Every failure is reported through the result code of this object. A connection failure
		// keeps its own code, and a null or too-short reply becomes 1.
		KPOSResult retVal = new KPOSResult();
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			retVal.setResultCode(resultCode);
			return retVal;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Request RKL serial number and signature ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 18179));
			
			commandResult = execCommand(posCommand);

			byte[] rawResult = commandResult.getRawResult();
			
			if (rawResult != null)
			{
				if (rawResult.length >= 12)
				{
					retVal.setResultCode(rawResult, 10);
					
					// A non-zero device code is returned as it is, and no payload is read.
					if ((retVal.GetResultCode() == 0))
					{
						// The serial number is at bytes 12 to 17 and the signature at bytes 18 to
						// 529, so 530 bytes are needed. A shorter successful reply is reported as
						// 1.
						if (rawResult.length < 18 + 512)
						{
							retVal.setResultCode(1);
							return retVal;
						}
						
						byte[] bytesRklSerialNumber = new byte[6];
						byte[] bytesRklSerialNumberSignature = new byte[512];
						
						System.arraycopy(rawResult, 12, bytesRklSerialNumber, 0, 6);
						System.arraycopy(rawResult, 18, bytesRklSerialNumberSignature, 0, 512);
						
						retVal.setRKLSerialNumber(bytesRklSerialNumber, 6);
						retVal.setRKLSerialNumberSignature(bytesRklSerialNumberSignature);
					}
				}
				else
				{
					retVal.setResultCode(1);
				}
			}
			else
			{
				retVal.setResultCode(1);
			}
		}
		
		return retVal;
	}

	public KPOSResult GetKDCPublicKeyAndSignature_POS()
	{
		KPOSResult retVal = new KPOSResult();
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			retVal.setResultCode(resultCode);
			return retVal;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Request KDC public key and signature ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 18180));
			
			commandResult = execCommand(posCommand);

			byte[] rawResult = commandResult.getRawResult();
			
			if (rawResult != null)
			{
				if (rawResult.length >= 12)
				{
					retVal.setResultCode(rawResult, 10);
					
					if ((retVal.GetResultCode() == 0))
					{
						byte[] bytesKDCPublicKey;
						byte[] bytesKDCPublicKeySignature;
						byte[] bytesKDCPublicKeySize;
						
						int index = 12;
						
						/* KDC Public key */
						
						{
							// The two-byte key length at positions 12 and 13 must be present
							// before it is read.
							if (rawResult.length < index + 2)
							{
								retVal.setResultCode(1);
								return retVal;
							}
							
							bytesKDCPublicKeySize = new byte[2];
							bytesKDCPublicKeySize[0] = rawResult[index++];
							bytesKDCPublicKeySize[1] = rawResult[index++];
							
							int keySize = KDCConverter.ToInt(bytesKDCPublicKeySize);
							
							// A key length that runs past the end of the response is rejected
							// here, since the copy below would otherwise throw.
							if (keySize > rawResult.length - index)
							{
								retVal.setResultCode(1);
								return retVal;
							}
							
							// A key length of zero sets no key, but the signature is still read,
							// starting at byte 14.
							if (keySize > 0)
							{
								bytesKDCPublicKey = new byte[keySize];
								System.arraycopy(rawResult, index, bytesKDCPublicKey, 0, keySize);
								index += keySize;
								
								retVal.setKDCPublicKey(bytesKDCPublicKey, keySize);
							}
						}
						
						/* KDC Public Key Signature */
						
						{
							// The 512-byte signature comes right after the key. With a key length
							// of 270, the key fills bytes 14 to 283 and the signature fills bytes
							// 284 to 795, so the response must be at least 796 bytes long.
							if (rawResult.length - index < 512)
							{
								retVal.setResultCode(1);
								return retVal;
							}
							
							bytesKDCPublicKeySignature = new byte[512];
							System.arraycopy(rawResult, index, bytesKDCPublicKeySignature, 0, 512);
							
							retVal.setKDCPublicKeySignature(bytesKDCPublicKeySignature);
						}
						
					}
				}
				else
				{
					retVal.setResultCode(1);
				}
			}
			else
			{
				retVal.setResultCode(1);
			}
		}
		
		return retVal;
	}
	
	public int LoadHSMPublicKeyAndSignature_POS(byte[] HSMPublicKeyArray, byte[] HSMPublicKeySignatureArray)
	{
		///////////////////////////////////////////////////////////////////////
		// Check arguments ...
		///////////////////////////////////////////////////////////////////////
		if (HSMPublicKeyArray == null || HSMPublicKeySignatureArray == null)
			return 514;
		
		// The signature must be exactly 256 bytes. A null key or signature, or any other signature
		// length, returns 514 before the connection is checked.
		if (HSMPublicKeySignatureArray.length != 256)
			return 514;
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			byte[] asciiHexEncodedPublicKey = null;
			byte[] asciiHexEncodedPublicKeySignature = null;
			
			
			// The first SEQUENCE_HEADER.length bytes of the key are skipped before encoding, so
			// the key array is expected to be at least that long.
			asciiHexEncodedPublicKey = KDCConverter.HexArray2ASCIIHexArray(HSMPublicKeyArray, KPOSConstants.SEQUENCE_HEADER.length, HSMPublicKeyArray.length - KPOSConstants.SEQUENCE_HEADER.length);
			asciiHexEncodedPublicKeySignature = KDCConverter.HexArray2ASCIIHexArray(HSMPublicKeySignatureArray, 0, HSMPublicKeySignatureArray.length);
			
			byte[] paramBytes = new byte[2 + asciiHexEncodedPublicKey.length + asciiHexEncodedPublicKeySignature.length];
			
			int index = 0;
			// The length prefix counts the whole raw key, header included, while the bytes after
			// it are the hex-encoded key without its header. Only the low 16 bits of that length
			// are sent, high byte first.
			paramBytes[index++] = (byte)((HSMPublicKeyArray.length >> 8) & 0xff);
			paramBytes[index++] = (byte)((HSMPublicKeyArray.length) & 0xff);
			
			// Copy hsm public key
			System.arraycopy(asciiHexEncodedPublicKey, 0, paramBytes, index, asciiHexEncodedPublicKey.length);
			index += asciiHexEncodedPublicKey.length;
			
			// Copy hsm public key signature
			System.arraycopy(asciiHexEncodedPublicKeySignature, 0, paramBytes, index, asciiHexEncodedPublicKeySignature.length);

			///////////////////////////////////////////////////////////////////////
			// Send HSM public key and signature ...
			///////////////////////////////////////////////////////////////////////
			
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 18181), paramBytes);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}
	
	public KPOSResult GetKDCRandomNumber_POS()
	{
		KPOSResult retVal = new KPOSResult();
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			retVal.setResultCode(resultCode);
			return retVal;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Request KDC random number ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 18182));
			
			commandResult = execCommand(posCommand);

			byte[] rawResult = commandResult.getRawResult();
			
			if (rawResult != null)
			{
				if (rawResult.length >= 12)
				{
					retVal.setResultCode(rawResult, 10);

					if (retVal.GetResultCode() == 0)
					{
						int index = 12;
						// The random number is the 6 bytes at positions 12 to 17. A successful
						// reply shorter than 18 bytes becomes 1.
						if (rawResult.length < index + 6)
						{
							retVal.setResultCode(1);
							return retVal;
						}
						byte[] bytesKDCRandomNumber = new byte[6];
						System.arraycopy(rawResult, index, bytesKDCRandomNumber, 0, 6);
						retVal.setRandomNumber(bytesKDCRandomNumber, 6);
					}
				}
				else
				{
					retVal.setResultCode(1);
				}
			}
			else
			{
				retVal.setResultCode(1);
			}
		}
		
		return retVal;
	}
	
	public int LoadDUKPTKeyWithRSAkey_POS(byte[] encryptedInitialDukptKeyByte, byte[] KSNByte)
	{
		///////////////////////////////////////////////////////////////////////
		// Check arguments ...
		///////////////////////////////////////////////////////////////////////
		if (encryptedInitialDukptKeyByte == null || KSNByte == null)
			return 514;
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			// The layout is a two-byte key length, then the encrypted key, then the KSN. The KSN
			// carries no length of its own, so it has to stay last.
			byte[] paramBytes = new byte[2 + encryptedInitialDukptKeyByte.length + KSNByte.length];
			
			int index = 0;
			// Only the low 16 bits of the key length are sent, high byte first.
			paramBytes[index++] = (byte)((encryptedInitialDukptKeyByte.length >> 8) & 0xff);
			paramBytes[index++] = (byte)((encryptedInitialDukptKeyByte.length) & 0xff);
			
			// Copy encrypted DUKPT key
			System.arraycopy(encryptedInitialDukptKeyByte, 0, paramBytes, index, encryptedInitialDukptKeyByte.length);
			index += encryptedInitialDukptKeyByte.length;
			
			// Copy KSN
			System.arraycopy(KSNByte, 0, paramBytes, index, KSNByte.length);

			///////////////////////////////////////////////////////////////////////
			// Send DUKPT key encrypted with RSA key ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 18183), paramBytes);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}
	
	public int LoadFixedKeyWithRSAkey_POS(byte[] encryptedFixedKeyBytes)
	{
		///////////////////////////////////////////////////////////////////////
		// Check arguments ...
		///////////////////////////////////////////////////////////////////////
		if (encryptedFixedKeyBytes == null)
			return 514;
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			// The layout is a two-byte length, high byte first, followed by the key. Only the low
			// 16 bits of the length are sent.
			byte[] paramBytes = new byte[2 + encryptedFixedKeyBytes.length];
			
			int index = 0;
			paramBytes[index++] = (byte)((encryptedFixedKeyBytes.length >> 8) & 0xff);
			paramBytes[index++] = (byte)((encryptedFixedKeyBytes.length) & 0xff);
			
			// Copy encrypted fixed key
			System.arraycopy(encryptedFixedKeyBytes, 0, paramBytes, index, encryptedFixedKeyBytes.length);
			
			///////////////////////////////////////////////////////////////////////
			// Send fixed key encrypted with RSA key ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 18184), paramBytes);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	public KPOSResult GetKTCHardwareModelNumber_POS()
	{
		KPOSResult retVal = new KPOSResult();
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			retVal.setResultCode(resultCode);
			return retVal;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Request KTC hardware model number ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 17963));
			
			commandResult = execCommand(posCommand);

			byte[] rawResult = commandResult.getRawResult();
			
			if (rawResult != null)
			{
				if (rawResult.length >= 12)
				{
					retVal.setResultCode(rawResult, 10);

					if (retVal.GetResultCode() == 0)
					{
						int index = 12;
						
						// The model number is taken from offset 12 by the result object. This
						// method checks only that the 12-byte header is there.
						retVal.setKTCHWModelNumber(rawResult, index);
					}
				}
				else
				{
					retVal.setResultCode(1);
				}
			}
			else
			{
				retVal.setResultCode(1);
			}
		}
		
		return retVal;
	}
	
	/**
	 * The PAN must be exactly 16 bytes. A null PAN or any other length returns 514 before the
	 * connection is checked.
	 */
	public int SetSSGEncryptSeedPAN_POS(byte[] panBytes)
	{
		///////////////////////////////////////////////////////////////////////
		// Check arguments ...
		///////////////////////////////////////////////////////////////////////
		if (panBytes == null || panBytes.length != 16)
			return 514;
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			// The command is given a fresh array, not the caller's one.
			byte[] paramBytes = new byte[panBytes.length];
			
			// Copy seed
			System.arraycopy(panBytes, 0, paramBytes, 0, panBytes.length);
			
			///////////////////////////////////////////////////////////////////////
			// Send encryption seed ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 17964), paramBytes);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}
	
	/**
	 * No arguments are checked. The timeout is sent as two bytes, high byte first.
	 */
	public int ReadICCash_POS(short timeout, boolean allowManualKeyIn)
	{
		int resultCode = checkExecCondition();
		if (resultCode != 0)
			return resultCode;
		
		KPOSCommand posCommand;
		KDCCommandResult commandResult;
		
		
		///////////////////////////////////////////////////////////////////////
		// Send read IC cash command ...
		///////////////////////////////////////////////////////////////////////
		byte[] paramBytes = new byte[3];
		
		int index = 0;
		// A negative timeout is sent in its two's-complement form, so -1 is sent as 0xFF, 0xFF.
		paramBytes[index++] = (byte)((timeout >> 8) & 0xff);
		paramBytes[index++] = (byte)((timeout) & 0xff);
		// This byte is 0 when manual key entry is allowed and 1 when it is not, which is the
		// reverse of the boolean flags in the other commands.
		paramBytes[index++] = (byte)(allowManualKeyIn ? 0 : 1);
		
		
		posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 20497), paramBytes);
		
		commandResult = execCommand(posCommand);
		
		return (calculateResultCode(commandResult.getRawResult()));
		
	}
	
	public int SelectICCashAccount_POS(short accountType)
	{
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;

			///////////////////////////////////////////////////////////////////////
			// Call KDC command ...
			///////////////////////////////////////////////////////////////////////
			byte[] paramByte = new byte[1];
			// Only the low byte of accountType is sent, so 256 is sent as 0.
			paramByte[0] = (byte)(accountType & 0xff);
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 20498), paramByte);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}
	
	
	public int LoadKICCPINEncryptionKey_POS(byte[] encryptedKey, short keyLength)
	{
		///////////////////////////////////////////////////////////////////////
		// Check arguments ...
		///////////////////////////////////////////////////////////////////////
		if (encryptedKey == null)
			return 514;
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			// keyLength must lie between 0 and encryptedKey.length. A negative value makes the
			// allocation throw, and a larger one makes the copy throw. The length byte carries
			// only the low 8 bits of keyLength.
			byte[] paramBytes = new byte[1 + keyLength];
			
			int index = 0;
			paramBytes[index++] = (byte)(keyLength & 0xff);
			
			// Copy encrypted key
			System.arraycopy(encryptedKey, 0, paramBytes, index, keyLength);
			
			///////////////////////////////////////////////////////////////////////
			// Send KICC PIN encryption key ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 16897), paramBytes);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	// KICC Encryption Key Loading Methods ...
	////////////////////////////////////////////////////////////////////////////////////////
	
	public KPOSResult GetKICCSessionKeyForIPEKPublicKey_POS()
	{
		KPOSResult retVal = new KPOSResult();
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		{
			int resultCode = checkExecCondition();
			
			if (resultCode != 0)
			{
				retVal.setResultCode(resultCode);
				return retVal;
			}
		}
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Request KICC session key for IPEK public key ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 16898));
			
			commandResult = execCommand(posCommand);
			
			byte[] rawResult = commandResult.getRawResult();
			
			if (rawResult != null)
			{
				if (rawResult.length >= 12)
				{
					retVal.setResultCode(rawResult, 10);

					if (retVal.GetResultCode() == 0)
					{
						/* KICC Session Key for IPEK Public Key */
						int index = 12;
						// The two-byte key length at positions 12 and 13 must be present before it
						// is read.
						if (rawResult.length < index + 2)
						{
							retVal.setResultCode(1);
							return retVal;
						}
						byte[] keySizeByte = new byte[2];
						keySizeByte[0] = rawResult[index++];
						keySizeByte[1] = rawResult[index++];
						
						int keySize = KDCConverter.ToInt(keySizeByte);
						
						// A key length that runs past the end of the response is rejected, since
						// the copy below would otherwise throw.
						if (keySize > rawResult.length - index)
						{
							retVal.setResultCode(1);
							return retVal;
						}
						
						// A key length of zero leaves the session key unset with result 0.
						if (keySize > 0)
						{
							byte[] pinEncKeyByte = new byte[keySize];
							System.arraycopy(rawResult, index, pinEncKeyByte, 0, keySize);
							
							retVal.setKICCSessionKeyBytes(pinEncKeyByte, keySize);
						}
					}
				}
				else
				{
					retVal.setResultCode(1);
				}
			}
			else
			{
				retVal.setResultCode(1);
			}
		}
		
		return retVal;
	}
	
	public int LoadKICCIPEKPublicKey_POS(byte[] encryptedIPEKPublicKey, short keyLength)
	{
		///////////////////////////////////////////////////////////////////////
		// Check arguments ...
		///////////////////////////////////////////////////////////////////////
		if (encryptedIPEKPublicKey == null)
			return 514;
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			// keyLength must lie between 0 and encryptedIPEKPublicKey.length, or the allocation or
			// the copy throws. It is sent as two bytes, high byte first.
			byte[] paramBytes = new byte[2 + keyLength];
			
			int index = 0;
			paramBytes[index++] = (byte)((keyLength >> 8) & 0xff);
			paramBytes[index++] = (byte)((keyLength) & 0xff);
			
			// Copy encrypted key
			System.arraycopy(encryptedIPEKPublicKey, 0, paramBytes, index, keyLength);
			
			///////////////////////////////////////////////////////////////////////
			// Send KICC IPEK public key ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 16899), paramBytes);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}
	
	public KPOSResult GetKICCSessionKeyForIPEK_POS()
	{
		KPOSResult retVal = new KPOSResult();
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		{
			int resultCode = checkExecCondition();
			
			if (resultCode != 0)
			{
				retVal.setResultCode(resultCode);
				return retVal;
			}
		}
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Request KICC session key for IPEK ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 16900));
			
			commandResult = execCommand(posCommand);
			
			byte[] rawResult = commandResult.getRawResult();
			
			if (rawResult != null)
			{
				if (rawResult.length >= 12)
				{
					retVal.setResultCode(rawResult, 10);

					if (retVal.GetResultCode() == 0)
					{
						/* KICC Session Key for IPEK */
						int index = 12;
						// The two-byte key length at positions 12 and 13 must be present before it
						// is read.
						if (rawResult.length < index + 2)
						{
							retVal.setResultCode(1);
							return retVal;
						}
						byte[] keySizeByte = new byte[2];
						keySizeByte[0] = rawResult[index++];
						keySizeByte[1] = rawResult[index++];
						
						int keySize = KDCConverter.ToInt(keySizeByte);
						
						// A key length that runs past the end of the response is rejected, since
						// the copy below would otherwise throw.
						if (keySize > rawResult.length - index)
						{
							retVal.setResultCode(1);
							return retVal;
						}
						
						// A key length of zero leaves the session key unset with result 0.
						if (keySize > 0)
						{
							byte[] pinEncKeyByte = new byte[keySize];
							System.arraycopy(rawResult, index, pinEncKeyByte, 0, keySize);
							
							retVal.setKICCSessionKeyBytes(pinEncKeyByte, keySize);
						}
					}
				}
				else
				{
					retVal.setResultCode(1);
				}
			}
			else
			{
				retVal.setResultCode(1);
			}
		}
		
		return retVal;
	}
	
	public int LoadKICCIPEK_POS(byte[] encryptedIPEK, short keyLength)
	{
		///////////////////////////////////////////////////////////////////////
		// Check arguments ...
		///////////////////////////////////////////////////////////////////////
		if (encryptedIPEK == null)
			return 514;
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			// keyLength must lie between 0 and encryptedIPEK.length, or the allocation or the copy
			// throws. It is sent as two bytes, high byte first.
			byte[] paramBytes = new byte[2 + keyLength];
			
			int index = 0;
			paramBytes[index++] = (byte)((keyLength >> 8) & 0xff);
			paramBytes[index++] = (byte)((keyLength) & 0xff);
			
			// Copy encrypted key
			System.arraycopy(encryptedIPEK, 0, paramBytes, index, keyLength);
			
			///////////////////////////////////////////////////////////////////////
			// Send KICC IPEK ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 16901), paramBytes);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}
	
	public int CheckKTCDeviceIntegrity_POS()
	{
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Send device integrity check command ...
			///////////////////////////////////////////////////////////////////////
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 17667));
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}

	public int VerifyKTCPOSTerminal_POS(String posTerminalNumber)
	{
		// A null terminal number returns 514 before the connection is checked.
		if (posTerminalNumber == null)
		{
			return 514;
		}
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			return resultCode;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Send POS terminal number, zero padded or cut to 16 bytes ...
			///////////////////////////////////////////////////////////////////////
			byte[] paramBytes = new byte[16];
			// The array starts as all zeros, so any bytes not covered by the terminal number are
			// sent as zero.
			Arrays.fill(paramBytes, (byte)0);
			
			// getBytes uses the platform default charset, so the same string can give different
			// bytes on different platforms.
			byte[] posTerminalNumberBytes = posTerminalNumber.getBytes();
			
			// A longer number is cut to its first 16 bytes. A shorter one is followed by zero
			// bytes up to 16.
			if (posTerminalNumberBytes.length > 16)
			{
				System.arraycopy(posTerminalNumberBytes, 0, paramBytes, 0, 16);
			}
			else
			{
				System.arraycopy(posTerminalNumberBytes, 0, paramBytes, 0, posTerminalNumberBytes.length);
			}
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 17668), paramBytes);
			
			commandResult = execCommand(posCommand);
			
			return (calculateResultCode(commandResult.getRawResult()));
		}
	}
	
	public KPOSResult GetKICCKCVs_POS()
	{
		KPOSResult retVal = new KPOSResult();
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			retVal.setResultCode(resultCode);
			return retVal;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			///////////////////////////////////////////////////////////////////////
			// Request KICC key check values ...
			///////////////////////////////////////////////////////////////////////
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 17968));
			
			commandResult = execCommand(posCommand);

			byte[] rawResult = commandResult.getRawResult();
			
			if (rawResult != null)
			{
				if (rawResult.length >= 12)
				{
					retVal.setResultCode(rawResult, 10);

					if (retVal.GetResultCode() == 0)
					{
						int index = 12;
						// The count byte at position 12 must be present before any entry is read.
						if (rawResult.length < index + 1)
						{
							retVal.setResultCode(1);
							return retVal;
						}
						// The count is read as an unsigned byte, so from 0 to 255 keys.
						short numberOfkeys = (short)(rawResult[index++] & 0xff);
						
						// Each entry is 8 bytes: a 1-byte key index, a 4-byte van code and a
						// 3-byte check value. Three keys need 24 bytes after the count byte, so
						// the response must be at least 37 bytes long.
						if (rawResult.length - index < numberOfkeys * 8)
						{
							retVal.setResultCode(1);
							return retVal;
						}
						
						// A count of zero gives result 0 with no key check value list set.
						if (numberOfkeys > 0)
						{
							KPOSKeyCheckValue[] keyCheckValues = new KPOSKeyCheckValue[numberOfkeys];
							
							for (int i=0; i<numberOfkeys; i++)
							{
								// The key index is read as an unsigned byte, from 0 to 255.
								short index_key = (short)(rawResult[index++] & 0xff);
								
								byte[] vanCode = new byte[4];
								System.arraycopy(rawResult, index, vanCode, 0, 4);
								index += 4;
								
								byte[] kcv = new byte[3];
								System.arraycopy(rawResult, index, kcv, 0, 3);
								index += 3;
								
								KPOSKeyCheckValue keyCheckValue = new KPOSKeyCheckValue(index_key, vanCode, kcv);
								
								keyCheckValues[i] = keyCheckValue;
							}
							
							retVal.setKeyCheckValueList(keyCheckValues);
						}
					}
				}
				else
				{
					retVal.setResultCode(1);
				}
			}
			else
			{
				retVal.setResultCode(1);
			}
		}
		
		return retVal;
	}
	
	public KPOSResult GetSupportedLocales_POS()
	{
		KPOSResult retVal = new KPOSResult();
		
		///////////////////////////////////////////////////////////////////////
		// Check connection state ...
		///////////////////////////////////////////////////////////////////////
		int resultCode = checkExecCondition();
		
		if (resultCode != 0)
		{
			retVal.setResultCode(resultCode);
			
			return retVal;
		}
		else
		{
			KPOSCommand posCommand;
			KDCCommandResult commandResult;
			
			posCommand = new KPOSCommand(KDCConverter.To2ByteArray((short) 20993));
			
			commandResult = execCommand(posCommand);

			byte[] rawResult = commandResult.getRawResult();
			
			if (rawResult != null)
			{
				if (rawResult.length >= 12)
				{
					retVal.setResultCode(rawResult, 10);

					if (retVal.GetResultCode() == 0)
					{
						// The locale byte is optional. A successful 12-byte reply keeps result 0
						// and sets no locales.
						if (rawResult.length >= 13)
						{
							int index = 12;
							// The whole locale byte is handed over without any masking.
							byte supportedLocales = rawResult[index];
							retVal.setSupportedLocales(supportedLocales);
						}
					}
				}
				else
				{
					retVal.setResultCode(1);
				}
			}
			else
			{
				retVal.setResultCode(1);
			}
		}
		
		return retVal;
	}
}
