package pelvatia.kdc.sdk;

/**
 * The reader's answer to a command: whether it was accepted, and the bytes it sent before its
 * status byte.
 */
class KDCCommandResult {
	private final KDCCommand _command;
	private byte[] _rawResult;
	private boolean _status;

	KDCCommandResult(KDCCommand command) {
		_command = command;
	}

	void setRawResult(byte[] rawResult) {
		_rawResult = rawResult;
	}

	byte[] getRawResult() {
		return _rawResult;
	}

	void setStatus(boolean status) {
		_status = status;
	}

	boolean getStatus() {
		return _status;
	}

	/**
	 * The answer as text, or null when the reader sent no bytes.
	 */
	String getResult() {
		return _rawResult != null ? new String(_rawResult) : null;
	}
}
