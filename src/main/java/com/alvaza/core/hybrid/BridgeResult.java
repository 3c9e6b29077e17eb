package com.alvaza.core.hybrid;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class BridgeResult.
 * 
 *         (Bridge로 부터 결과 처리용. BridgeCallback)
 */
public class BridgeResult {

	private static String TAG = "BridgeResult";

	/**
	 * Bridge status.
	 */
	public enum Status {

		/**
		 * 0 - No result
		 * 결과 없음
		 */
		NO_RESULT,

		/**
		 * 1 - OK
		 * 정상 호출
		 */
		OK,

		/**
		 * 2 - bridge not found exception
		 * 해당 브릿지를 찾지 못함
		 */
		BRIDGE_NOT_FOUND_EXCEPTION,

		/**
		 * 3 - illegal access exception
		 */
		ILLEGAL_ACCESS_EXCEPTION,

		/**
		 * 4 - Instantiation exception
		 */
		INSTANTIATION_EXCEPTION,

		/**
		 * 5 - Malformed url
		 */
		MALFORMED_URL_EXCEPTION,

		/**
		 * 6 - IO exception
		 */
		IO_EXCEPTION,

		/**
		 * 7 - Invalid action
		 * 액션이 잘 못됨
		 */
		INVALID_ACTION,

		/**
		 * 8 - JSON error
		 */
		JSON_EXCEPTION,

		/**
		 * 9 - Error
		 */
		ERROR;
	}

	/**
	 * Status message.
	 */
	public static String[] StatusMessages = new String[] { "No result", "OK", "Bridge not found", "Illegal access",
			"Instantiation error", "Malformed url", "IO error", "Invalid action", "JSON error", "Error" };

	/**
	 * JSON message type.
	 * json 타입 변환
	 */
	public static final int MESSAGE_TYPE_JSON = 2;

	/**
	 * number message type.
	 * Int 변환
	 */
	public static final int MESSAGE_TYPE_NUMBER = 3;

	/**
	 * boolean message type.
	 * boolean 변환
	 */
	public static final int MESSAGE_TYPE_BOOLEAN = 4;

	/**
	 * null message type.
	 * null 변환
	 */
	public static final int MESSAGE_TYPE_NULL = 5;

	/**
	 * string message type.
	 * String 변환
	 */
	public static final int MESSAGE_TYPE_STRING = 1;

	/**
	 * Auth key result key name.
	 * 인증키 결과 이름
	 */
	public static final String RESULT_AUTHKEY = "authKey";

	/**
	 * Result code key.
	 * 메시지 처리 결과 인증 값
	 */
	public static final String RESULT_CODE = "resultCode";


	/**
	 * Result key.
	 * 메시지
	 */
	public static final String RESULT = "result";

	/** Bridge 상태. */
	private final int status;

	/**
	 * JS로 보낼 메시지 포멧.
	 */
	private final int messageType;

    /**
     * Encoded message string.
     * 메시지 문자열
     */
    private String encodedMessage;

	/**
	 * 네이티브 에서 사용할 메시지.
	 */
	private String strMessage;

	/**
	 * 콜백 이름.
	 */
	private String callbackName;

	/**
	 * Constructor.
	 * 
	 * @param status
	 *            Bridge status
	 */
	public BridgeResult(Status status) {
		this(status, StatusMessages[status.ordinal()]);
	}

	/**
	 * Constructor.
	 * 
	 * @param status
	 *            Bridge status
	 * @param message
	 *            the JSONArray message to be sent
	 */
	public BridgeResult(Status status, JSONArray message) {
		this.status = status.ordinal();
		this.messageType = MESSAGE_TYPE_JSON;
		this.encodedMessage = message.toString();
	}

	/**
	 * Constructor.
	 * 
	 * @param status
	 *            Bridge status
	 * @param message
	 *            the string message to be sent.
	 */
	public BridgeResult(Status status, String message) {
		this.status = status.ordinal();
		this.messageType = MESSAGE_TYPE_STRING;
		this.strMessage = message;
	}

	/**
	 * Constructor.
	 * 
	 * @param status
	 *            Bridge status.
	 * @param message
	 *            the JSONObject message to be sent.
	 */
	public BridgeResult(Status status, JSONObject message) {
		this.status = status.ordinal();
		this.messageType = MESSAGE_TYPE_JSON;
		this.encodedMessage = message.toString();

	}

	/**
	 * Constructor.
	 * 
	 * @param status
	 *            Bridge status.
	 * @param message
	 *            the int message to be sent.
	 */
	public BridgeResult(Status status, int message) {
		this.status = status.ordinal();
		this.messageType = MESSAGE_TYPE_NUMBER;
		this.encodedMessage = "" + message;
	}

	/**
	 * Constructor.
	 * 
	 * @param status
	 *            Bridge status.
	 * @param message
	 *            the float message to be sent
	 */
	public BridgeResult(Status status, float message) {
		this.status = status.ordinal();
		this.messageType = MESSAGE_TYPE_NUMBER;
		this.encodedMessage = "" + message;
	}

	/**
	 * Constructor.
	 * 
	 * @param status
	 *            Bridge status
	 * @param message
	 *            the boolean message to be sent
	 */
	public BridgeResult(Status status, boolean message) {
		this.status = status.ordinal();
		this.messageType = MESSAGE_TYPE_BOOLEAN;
		this.encodedMessage = Boolean.toString(message);
	}

	/**
	 * status 얻어오기
	 * 
	 * @return status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * message type
	 * 
	 * @return int
	 */
	public int getMessageType() {
		return messageType;
	}

	/**
	 * getMessage string
	 * 
	 * @return String
	 */
	public String getMessage() {
        if (encodedMessage == null) {
            encodedMessage = JSONObject.quote(strMessage);
        }
        return encodedMessage;
    }

	public void setCallbackName(String callbackName) {
		this.callbackName = callbackName;
	}

	public String getCallbackName() {
		return callbackName;
	}

	/**
	 * 네이티브에서 사용할 String 메시지.
	 */
	public String getStrMessage()
	{
		return strMessage;
	}


}
