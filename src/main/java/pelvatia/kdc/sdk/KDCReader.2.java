package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class KDCReader implements KDCConnectionObserver.ConnectionStateListener,
		KDCConnectionObserver.HandleDataListener {

	protected static final int RX_BUFFER_SIZE = 4194304;								// 4M
	private static final String LOG_TAG = "KDCReader";
	private static final String LOG_TAG_W = "KDCReaderW";
	private static final String LOG_TAG_R = "KDCReaderR";
	private static final byte STX = 0x2;
	private static final byte ETX = 0x3;
	
	private static final byte CMD_SUCCESSFUL = 0x40; // '@'
	private static final byte CMD_FAILED = 0x21; // '!'
	private static final byte NOTIFICATION = 0x0A; // line feed
	
	private static final byte PACKET_TYPE = (byte) 0xAA;

	/**
	 * The state of Reader.
	 */
	private enum States {
		/**
		 * Idle state.
		 */
		IDLE_STATE, 
		/**
		 * Notify state.
		 */
		NOTIFY_STATE,
		/**
		 * Wedge state, in binary form.
		 */
		WEDGE_STATE, 
		/**
		 * The state for sync command.
		 */
		SYNC_STATE, 
		/**
		 * The state for disconnect command.
		 */
		DISCONNECT_STATE, 
		/**
		 * Waiting for the status of a command.
		 */
		COMMAND_STATE, 
		/**
		 * Successful status of command.
		 */
		COMMAND_SUCCESSFUL, 
		/**
		 * failed status of command.
		 */
		COMMAND_FAILED
	}
	
	/**
	 * This buffer is static, so one buffer is shared by every reader instance.
	 */
	private static final byte[] _rxBuffer = new byte[RX_BUFFER_SIZE];	// rx buffer
	private byte[] _responseBuffer;					// read received data
	private BluetoothDevice _btDevice;						// connected bluetooth device
	private int _rxBufferPtr;								// rx buffer index
	private byte[] _dataBuffer;
	private KDCData _wedgedData;

	private States _deviceState;							// State machine
	private States _lastCommandState;						// save last command state
	private IncomingData _incomingData;
	private boolean _eventFired;							// check event fired by read data
	private boolean _isConnectionConfirmStage;
	private boolean bIsSoftwareTrigger;
	
	private Lock _lock;
	Condition _getDataCond;

	private KDCConnection _connection;

	private boolean _disconnect;

	private int _numberOfTries;

	private boolean _doNotReconnect; // flag not to reconnect

	private int _lengthOfMessage;

	/**
	 * True if connection activated
	 */
	private boolean _isActivated;
	private boolean waitForConnectionResponse;

	@Override
	public void onHandleReceivedData(byte[] buf, int length) {
		if (IsPOSSupported()) {
			handleReceivedPOSData(buf, length);
		} else {
			handleReceivedKDCData(buf, length);
		}
	}

	private KDCCommandResult execCommand(KDCCommand command) {
		// The wait is in milliseconds: 10000 for POS readers and 3000 otherwise. A command wait
		// time is scaled the same way, so 50 gives 500.
		long sleepTime = IsPOSSupported() ? 1000L : 300L;
		sleepTime *= 10;
		if (command.GetWaitTime() != -1) {
			sleepTime = command.GetWaitTime() * 10;
		}
		if (wakeupKDC()) {
			writeCommandToDevice(command.GetCommandBytes(), sleepTime, false);
			// the last received byte is the termination byte
			int result_len = _rxBufferPtr > 0 ? (_rxBufferPtr - 1) : 0;
			_dataBuffer = null;
			if (result_len > 0) {
				_dataBuffer = new byte[result_len];
				System.arraycopy(_rxBuffer, 0, _dataBuffer, 0, result_len);
			}
		} else {
			Log.d(LOG_TAG, "========== Wakeup kdc failed ============");
			_dataBuffer = null;
		}

		_eventFired = false;
		final KDCCommandResult result = new KDCCommandResult(command);
		result.setRawResult(_dataBuffer);
		result.setStatus((_lastCommandState == States.COMMAND_SUCCESSFUL));
		// Resetting the pointer makes the next reply start at index 0.
		_rxBufferPtr = 0;
		changeDeviceState(States.IDLE_STATE);
		return result;
	}

	private KDCCommandResult execCommand(KPOSCommand command) {
		KDCCommandResult result = new KDCCommandResult(command);
		if (IsPOSSupported() == false) {
			result.setStatus((_lastCommandState == States.COMMAND_FAILED));
			changeDeviceState(States.IDLE_STATE);
			return result;
		}
		
		wakeupKPOS();

		writeCommandToDevice(command.GetCommandBytes());

		_eventFired = false;
		synchronized(this) {
			result.setRawResult(_responseBuffer);
			_responseBuffer = null;
		}		
		result.setStatus((_lastCommandState == States.COMMAND_SUCCESSFUL));
		changeDeviceState(States.IDLE_STATE);
		return result;
	}

	private KDCCommandResult execDownloadCommand(KPOSCommand command) {
		KDCCommandResult result = new KDCCommandResult(command);
		if (IsPOSSupported() == false) {
			result.setStatus((_lastCommandState == States.COMMAND_FAILED) ? true : false);
			changeDeviceState(States.IDLE_STATE);
			return result;
		}

		long sleepTime = 10000;
		writeCommandToDevice(command.GetCommandBytes(), sleepTime, true);

		_eventFired = false;
		synchronized(this) {
			result.setRawResult(_responseBuffer);
			_responseBuffer = null;
		}
		result.setStatus((_lastCommandState == States.COMMAND_SUCCESSFUL) ? true : false);
		changeDeviceState(States.IDLE_STATE);
		return result;
	}


	private boolean wakeupKDC() {
		if (!_isActivated) {
			return false;
		}

		changeDeviceState(States.COMMAND_STATE);
    	int commandCount = 0;
    	boolean isSuccess = false;
    	
		_lock.lock();
		try {
			int maxRetry = 6;
			long guardTime = 500;
			do {
				if (_connection != null) {
					_rxBufferPtr = 0;
                    Log.d(LOG_TAG, "WakeupKDC");
					if (_connection.writeCommand("W".getBytes()))
					{
						commandCount++;
						_getDataCond.await(guardTime, TimeUnit.MILLISECONDS);
					}
				}
				// The receiving thread sets the state under the same lock; await releases that
				// lock, so this check sees the value the receiver set.
				if (_deviceState == States.COMMAND_SUCCESSFUL) {
					isSuccess = true;
					// Every "W" that was written can bring its own '@'. Waiting once for each
					// extra write keeps a late '@' from being read as the status of the command
					// that follows the wakeup.
					while (commandCount > 1) {
						commandCount--;
						changeDeviceState(States.COMMAND_STATE);
						_lastCommandState = States.COMMAND_STATE;
						_getDataCond.await(guardTime, TimeUnit.MILLISECONDS);
						if (_deviceState == States.COMMAND_SUCCESSFUL) {
							isSuccess = true;
						}
					}
				} else if (_deviceState == States.COMMAND_FAILED) {
					changeDeviceState(States.COMMAND_STATE);
					_lastCommandState = States.COMMAND_STATE;
				}
				maxRetry--;
			} while (_connection != null && _deviceState != States.COMMAND_SUCCESSFUL && maxRetry > 0 && !isSuccess);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			_lock.unlock();
		}

		return isSuccess;
	}

	private void waitConnectionConfirm() {
		if (!_isActivated) {
			return;
		}
		
    	int maxRetry = 6;
		// While this flag is set, the POS parser accepts a bare '@' as well as STX-framed data.
		_isConnectionConfirmStage = true;
    	long guardTime = 500;
		_lock.lock();
		try {
			do {
				if (_connection != null) {
					_rxBufferPtr = 0;
					Log.d(LOG_TAG, "Wakeup command for connection confirm");
					if (_connection.writeCommand("W".getBytes()))
					{
						_getDataCond.await(guardTime, TimeUnit.MILLISECONDS);
					}
				}
				maxRetry--;
			} while (_connection != null && _deviceState != States.COMMAND_SUCCESSFUL && maxRetry > 0 );
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			_lock.unlock();
		}
		Log.d(LOG_TAG, "WaitConnectionConfirm : " + _isConnectionConfirmStage + ", " + maxRetry);
		_isConnectionConfirmStage = false;
	}

	/**
	 * Sends "W" three times, 10 ms apart, without waiting for a reply.
	 */
	private void wakeupKPOS() {
		if (!_isActivated) {
			return;
		}
		
		int maxRetry = 3;
		while (maxRetry-- > 0) {
			if (_connection != null) {
				_connection.writeCommand("W".getBytes());
				sleep(10);	// 10 milli seconds
			}
		}
	}	

	private void writeCommandToDevice(byte[] command) {
		long guardTime = IsPOSSupported() ? 1000L : 300L;
		guardTime *= 10;
		writeCommandToDevice(command, guardTime, false);
	}

	private void writeCommandToDevice(byte[] command, long guardTime, boolean isDownloadCommand) {
		if (_connection == null || command == null) {
			return;
		}

		// The POS parser resets its own pointer after each frame, so a frame it is still reading
		// is not cut short here.
		if (!IsPOSSupported())
			_rxBufferPtr = 0;
		
		if (LogUtils.LOGGING_ENABLED && Log.isLoggable(LOG_TAG_W, Log.DEBUG)) {
			for( int i=0; i<command.length; i++ ) {
				Log.d(LOG_TAG_W, String.format(Locale.US, "WriteCommandToDevice : [%d][%d:%x]", i, command[i], command[i]) );
			}
		}

		if( !_isActivated ) {
			changeDeviceState( States.COMMAND_FAILED );
			_lastCommandState = States.COMMAND_FAILED;
			return;
		}

		boolean isGetResult = false;
		_lock.lock();
		try {
			changeDeviceState(States.COMMAND_STATE);
			_lastCommandState = States.COMMAND_STATE;
			_lengthOfMessage = 0;
			
			_numberOfTries = 0;
			boolean isWritten = false;
			if (isDownloadCommand)
				isWritten = _connection.writeCommand(command, false);
			else
				isWritten = _connection.writeCommand(command);

			if (isWritten)
				isGetResult = _getDataCond.await(guardTime, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// If the write fails or await times out (it returns false), the command is marked
			// failed even when some bytes did arrive.
			if (!isGetResult) {
				changeDeviceState( States.COMMAND_FAILED );
				_lastCommandState = States.COMMAND_FAILED;
			}
			_lock.unlock();
		}

		if (_lastCommandState == States.COMMAND_FAILED)
		    Log.d(LOG_TAG, "========== Command failed ============");
	}


	/**
	 * @param command command to write
	 * @param wakeup wake up the reader before writing the command
	 */
	private void execCommandNoWait(KDCCommand command, boolean wakeup) {
		if (wakeup) {
			wakeupKDC();
		}
		// No reply is awaited. The state goes straight back to idle, so anything the reader sends
		// next is parsed as unsolicited data.
		_rxBufferPtr = 0;
		if (_isActivated && _connection != null) {
			_connection.writeCommand(command.GetCommandBytes());
		}
		changeDeviceState(States.IDLE_STATE);
	}

	private KDCCommandResult execCommandWoTerminator(KDCCommand command) {
		wakeupKDC();
		 writeCommandToDevice(command.GetCommandWoTerminator());
		byte[] rawResult;
		int result_len = _rxBufferPtr > 0 ? (_rxBufferPtr - 1) : 0;
		_dataBuffer = null;
		if (result_len > 0) {
			_dataBuffer = new byte[result_len];
			System.arraycopy(_rxBuffer, 0, _dataBuffer, 0, result_len);
			rawResult = _dataBuffer;
		} else
			rawResult = null;

		_eventFired = false;
		final KDCCommandResult result = new KDCCommandResult(command);
		result.setRawResult(rawResult);
		result.setStatus((_lastCommandState == States.COMMAND_SUCCESSFUL));
		_rxBufferPtr = 0;
		changeDeviceState(States.IDLE_STATE);
		return result;
	}

	private void changeDeviceState(States newState) {
		if (newState != _deviceState) { // important !!!!!!!!!
			_deviceState = newState;
		}
	}
	
	private void handleReceivedKDCData(byte[]data, int length) {
		// Any received byte resets the try counter.
		_numberOfTries = 0; // when data is received, reset number of tries for version command.
		_lock.lock();
		int index = 0;
		try {
			while (length > index) {
				byte rxData = data[index];
				// The pointer is checked before the store, so the buffer can never overflow. A
				// wedge packet cut off this way ends, and any waiter is woken.
				if (_rxBufferPtr >= RX_BUFFER_SIZE) {
					Log.e(LOG_TAG, "Received data exceeds the rx buffer size. reset.");
					_rxBufferPtr = 0;
					if (_deviceState == States.WEDGE_STATE) {
						changeDeviceState(States.IDLE_STATE);
						_getDataCond.signal();
					}
				}
				// The byte is stored before the state is checked, so in WEDGE_STATE index 0 holds
				// the start byte and the length starts at index 1.
				_rxBuffer[_rxBufferPtr++] = rxData;
				if (LogUtils.LOGGING_ENABLED && Log.isLoggable(LOG_TAG_R, Log.DEBUG)) {		// Log를 저장하지 않는다면 처리 생략
					String msg = String.format("["+_deviceState+"][%d][%d:0x%x]", _rxBufferPtr, rxData, rxData);
			    	Log.d(LOG_TAG, "Received: " + msg);
				}
				switch (_deviceState) {
					case IDLE_STATE:
						// 0xAA opens an NFC packet and ETX opens a plain packet. Any other byte in
						// idle is not buffered.
						if (rxData == PACKET_TYPE) {
							changeDeviceState(States.WEDGE_STATE);
							_getDataCond.signal();
							_incomingData.IsPacket = true;
							_incomingData.IsNFCPacket = true;
							_incomingData.TotalPacketLength = 0;
						} else if (rxData == ETX) {
							changeDeviceState(States.WEDGE_STATE);
							_getDataCond.signal();
							_incomingData.IsPacket = true;
							_incomingData.IsNFCPacket = false;
							_incomingData.TotalPacketLength = 0;
						} else {
							// ASCII keyboard input
							_rxBufferPtr = 0;
                            if (bIsSoftwareTrigger & (rxData == 0x21)) {
								GenerateNoBarcodeReadEvent();	// 0x21 means "!" (no barcode is scanned)
								Log.d(LOG_TAG, "===== Invalid input ========");
							}	
						}
						break;

					case COMMAND_STATE:
						if (rxData == CMD_FAILED) {
							changeDeviceState(States.COMMAND_FAILED);
							_getDataCond.signal();
							_lastCommandState = States.COMMAND_FAILED;
						} else if (rxData == CMD_SUCCESSFUL) {
							changeDeviceState(States.COMMAND_SUCCESSFUL);
							_getDataCond.signal();
							_lastCommandState = States.COMMAND_SUCCESSFUL;
						}
						break;

					case NOTIFY_STATE:
						changeDeviceState(States.IDLE_STATE);
						_getDataCond.signal();
						_rxBufferPtr = 0;
						break;
						
					case WEDGE_STATE:
						if (_incomingData.IsPacket) {
							if (_rxBufferPtr == 4) {
								// Bytes 1 to 3 are a big-endian 24-bit packet length, read once
								// the fourth byte is in; for example 0x00 0x01 0x10 gives 272. A
								// length whose packet plus two bytes would not fit the rx buffer
								// drops the packet and returns to idle.
								_incomingData.TotalPacketLength = ((_rxBuffer[1] & 0xFF) << 16) | ((_rxBuffer[2] & 0xFF) << 8) | (_rxBuffer[3] & 0xFF);
								if (_incomingData.TotalPacketLength + 2 > RX_BUFFER_SIZE) {
									Log.e(LOG_TAG, "Packet length exceeds the rx buffer size: " + _incomingData.TotalPacketLength);
									_incomingData.TotalPacketLength = 0;
									changeDeviceState(States.IDLE_STATE);
									_getDataCond.signal();
									_rxBufferPtr = 0;
									break;
								}
							}
							// The wedge data is built when the whole packet is in, one byte past
							// its length (272 gives 273 bytes), and delivered on the byte after
							// that (274), which is then discarded.
							if (_incomingData.TotalPacketLength > 0 && _rxBufferPtr == (_incomingData.TotalPacketLength + 1)) {
								_wedgedData = createWedgeData();
							}

							if (_incomingData.TotalPacketLength > 0) {
								if (_rxBufferPtr == (_incomingData.TotalPacketLength + 2)) {
									onDeviceDataReceived(_wedgedData);
									changeDeviceState(States.IDLE_STATE);
									_getDataCond.signal();
									_rxBufferPtr = 0;

								} else if (_rxBufferPtr > (_incomingData.TotalPacketLength + 2)) {
									onDeviceDataReceived(_wedgedData);
									changeDeviceState(States.IDLE_STATE);
									_getDataCond.signal();
									_rxBufferPtr = 0;
								}
							}
						}
						break;

					case DISCONNECT_STATE:
						if (rxData == NOTIFICATION) {
							changeDeviceState(States.IDLE_STATE);
							_getDataCond.signal();
							_rxBufferPtr = 0;
						}
						break;

					case SYNC_STATE:
						if (rxData == NOTIFICATION) {
							changeDeviceState(States.IDLE_STATE);
							_getDataCond.signal();
							_rxBufferPtr = 0;
						}
						break;

					case COMMAND_SUCCESSFUL:
						// Repeated '@' bytes after a success reset the pointer, so extra acks from
						// the wakeup do not pile up in the buffer.
						if (rxData == CMD_SUCCESSFUL) {
							_rxBufferPtr = 0;
						}
						break;
					default:
						changeDeviceState(States.IDLE_STATE);
						_getDataCond.signal();
						break;
				}
				index++;
			}
		} finally {
			_lock.unlock();
		}
	}

    private void handleReceivedPOSData(final byte[]data, final int length) {

		if (LogUtils.LOGGING_ENABLED && Log.isLoggable(LOG_TAG_R, Log.DEBUG)) {
			for (int i=0; i<length; i++) {
				String msg = String.format("[%d][%d:%x]", i, data[i], data[i]);
		    	Log.d(LOG_TAG_R, "Received: " + msg);
			}
	    	Log.d(LOG_TAG_R, String.format("[State: "+_deviceState+"][Length: %d]", length));
		}

		_numberOfTries = 0; // when data is received, reset number of tries for version command.
		int index = 0;
		_lock.lock();
		try {
			while (length > index) {
				switch (_rxBufferPtr) {
					case 0:	// start byte
						// During connection confirm, a bare '@' in the start position is accepted
						// and the parser stays at the start position.
						if (_isConnectionConfirmStage && data[index] == CMD_SUCCESSFUL) {
							Log.d(LOG_TAG, "Connection confirmed");
							_isConnectionConfirmStage = false;
							_rxBufferPtr = 0;
						} else if (data[index] != STX) {
							Log.d(LOG_TAG, String.format(Locale.US, "Invalid Data Received [%d:0x%x]", data[index], data[index]));
							_rxBufferPtr = 0;
						} else {
							_rxBuffer[_rxBufferPtr++] = data[index];
						}
						index++;

						break;
					case 1:	// STS or ETS byte
						if( data[index] == 'S' || data[index] == 'E'){ // S: STS(in case that response is sent), E: ETS(in case that response means an error occurred.)
							_rxBuffer[_rxBufferPtr++] = data[index];
						}
						else{
							Log.d(LOG_TAG, "Invalid Data Received");
							_rxBufferPtr = 0;
						}
						index++;

						break;
					case 2:	// type byte
						_rxBuffer[_rxBufferPtr++] = data[index++];
						break;
					case 3:	// length 1st byte
						_rxBuffer[_rxBufferPtr++] = data[index++];
						byte[] lengthOfMessageBytes = new byte[2];
						lengthOfMessageBytes[0] = _rxBuffer[2];
						lengthOfMessageBytes[1] = _rxBuffer[3];
						// Bytes 2 and 3 are taken as the frame length, even though the case labels
						// call byte 2 the type byte.
						_lengthOfMessage = KDCConverter.ToInt(lengthOfMessageBytes);
						break;
					default:
						int num;
						// The copy is capped at the end of the current frame, so bytes of the next
						// frame in the same chunk stay for the next pass, where they are read as a
						// start byte. If the declared length is already reached (num of zero or
						// less), one byte is skipped and the check below resets.
						num = Math.min(length - index, _lengthOfMessage - _rxBufferPtr);

						LogUtils.LOGD(LOG_TAG, "Index: " + index + " lenOfMessage: " + _lengthOfMessage + " _rxBufferPtr: " + _rxBufferPtr + " num: "
								+ num);
						if (num > 0) {
							System.arraycopy(data, index, _rxBuffer, _rxBufferPtr, num);
							index += num;
							_rxBufferPtr += num;
						} else {
							index++;
						}
						if (_rxBufferPtr == _lengthOfMessage) {
							// CRC
							short crc = KDCUtils.CalculateCRC16(_rxBuffer, _rxBufferPtr - 2);
							byte[] crcSent = KDCConverter.To2ByteArray(crc);
							if (crcSent[0] == _rxBuffer[_rxBufferPtr-2] && crcSent[1] == _rxBuffer[_rxBufferPtr-1]) {
								// Only an 'S' frame completes a pending command. An 'E' frame in
								// this state goes out as a data event, the state stays
								// COMMAND_STATE, and the waiting command times out and is marked
								// failed.
								if (_deviceState == States.COMMAND_STATE && _rxBuffer[1] == 'S') {
									changeDeviceState(States.COMMAND_SUCCESSFUL);
									// The rx buffer is static and reused from index 0 for the next
									// frame, so the response is copied out first.
									_responseBuffer = new byte[_lengthOfMessage];
									System.arraycopy(_rxBuffer, 0, _responseBuffer, 0, _lengthOfMessage);
									_getDataCond.signal();
									_lastCommandState = States.COMMAND_SUCCESSFUL;
									_rxBufferPtr = 0;
									_lengthOfMessage = 0;
								} else if (_deviceState == States.COMMAND_STATE) {
									byte[] buffer = new byte[_rxBufferPtr];
									System.arraycopy(_rxBuffer, 0, buffer, 0, _rxBufferPtr);
									KPOSData posData = new KPOSData(buffer, buffer.length);
									onDeviceDataReceived(posData);
									_rxBufferPtr = 0;
									_lengthOfMessage = 0;
								} else if (_deviceState == States.IDLE_STATE) {
									if (_rxBuffer[1] == 'S') {
										Log.d(LOG_TAG, "Response message is not acceptable in the idle state.");
										_rxBufferPtr = 0;
										_lengthOfMessage = 0;
									} else {
										byte[] buffer = new byte[_rxBufferPtr];
										System.arraycopy(_rxBuffer, 0, buffer, 0, _rxBufferPtr);
										KPOSData posData = new KPOSData(buffer, buffer.length);
										onDeviceDataReceived(posData);
										_rxBufferPtr = 0;
										_lengthOfMessage = 0;
									}
								} else {
									_rxBufferPtr = 0;
									_lengthOfMessage = 0;
									Log.d(LOG_TAG, "This received data cannot be processed in [" + _deviceState + "].");
								}
							} else {
								Log.e(LOG_TAG, "CRC Error: " + String.format("%x %x", crcSent[0], crcSent[1]));
								_rxBufferPtr = 0;
								_lengthOfMessage = 0;
							}
						} else if (_rxBufferPtr > _lengthOfMessage) {
							Log.e(LOG_TAG, "_rxBufferPtr can't be larger than lengthOfMessage. reset.");
							_rxBufferPtr = 0;
							_lengthOfMessage = 0;
						}
					}
				}
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * Connect to paired bluetooth device
	 * @return boolean value true if connected
     */
	private boolean connect() {
	    boolean isConnected = false;
		_doNotReconnect = false;
		if (_connection != null) {
			// The old connection is stopped and its cached device info is cleared before
			// reconnecting.
			_connection.stop();
			_connection.setCachedKDCDeviceInfo(null);
			waitForConnectionResponse = true;
			synchronized (this) {
				_disconnect = false;
			}

			_connection.connect(_btDevice);
			// wait
			while (waitForConnectionResponse) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isConnected = _connection.isConnected();
	    }
	    return isConnected;
	}
}
