package pelvatia.kdc.sdk;

import java.io.ByteArrayOutputStream;

/**
 * A command for the reader: its code from KDCCommands, its parameters and a terminator. On the
 * wire the code comes first, then the parameters separated by ',' (numbers as decimal text,
 * booleans as "1"/"0", text and bytes as they are), then the terminator ("#" unless set).
 */
class KDCCommand {
	private String _code;
	private Object[] _params = new Object[0];
	private String _terminator = KDCCommands.CMD_TERMINATOR;
	private int _waitTime = -1;

	KDCCommand() {
	}

	KDCCommand(String code, Object... params) {
		_code = code;
		_params = params;
	}

	/**
	 * A command whose answer may take longer: waitTime in units of 10 ms.
	 */
	KDCCommand(String code, String param, int waitTime) {
		this(code, param);
		_waitTime = waitTime;
	}

	void setTerminator(String terminator) {
		_terminator = terminator;
	}

	int GetWaitTime() {
		return _waitTime;
	}

	byte[] GetCommandBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] body = GetCommandWoTerminator();
		out.write(body, 0, body.length);
		byte[] terminator = _terminator.getBytes();
		out.write(terminator, 0, terminator.length);
		return out.toByteArray();
	}

	byte[] GetCommandWoTerminator() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] code = _code.getBytes();
		out.write(code, 0, code.length);
		for (int i = 0; i < _params.length; i++) {
			if (i > 0) out.write(',');
			Object param = _params[i];
			byte[] bytes;
			if (param instanceof byte[]) {
				bytes = (byte[]) param;
			} else if (param instanceof Boolean) {
				bytes = ((Boolean) param) ? KDCCommands.CMD_ON.getBytes() : KDCCommands.CMD_OFF.getBytes();
			} else {
				bytes = String.valueOf(param).getBytes();
			}
			out.write(bytes, 0, bytes.length);
		}
		return out.toByteArray();
	}
}
