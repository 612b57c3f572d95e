package melnevex.lib.ookbeeme.service;

import org.json.JSONObject;

/**
 * error handling that server returned.
 */
public class ServiceError {
	public static final String KEY_ERROR = "error";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_CODE = "code";
	public static final String KEY_REASON = "reason";
	public static final int CODE_NO_CONNECTION = -1;
	/**
	 * Errors parsed without a code fall back to the no-connection code, -1.
	 */
	private static final int DEFAULT_CODE = CODE_NO_CONNECTION;
	private static final int CODE_CANCELLED = -2;
	private static final int CODE_UNAVAILABLE = 503;
    /**
     * These shared instances are handed out as-is, so callers must not change them.
     */
    private static ServiceError CONNECTION_ERROR = new ServiceError("Connection error has occured", CODE_NO_CONNECTION);
	private static ServiceError CANCELLED_ERROR = new ServiceError("connection has cancelled", CODE_CANCELLED);
	private static ServiceError UNAVAILABLE_ERROR = new ServiceError("Service unavailable.", CODE_UNAVAILABLE);

	private String message;
	private int code;
	private String reason;

	public static ServiceError getConnectionError() {
		return CONNECTION_ERROR;
	}
	public static ServiceError getCancelledError() {
		return CANCELLED_ERROR;
	}
	public static ServiceError getUnavailableError() {
		return UNAVAILABLE_ERROR;
	}

	/**
	 * @return true if this error is cancelled with our own.
	 */
	public boolean isCancelled() {
		return code == CODE_CANCELLED;
	}

    public static final String ERROR_DEVICE_LIMIT_NAME = "MaximumDeviceLimitReached";
    public static final int ERROR_DEVICE_LIMIT_CODE = 991;
	/**
	 * Instantiates a new Service error.
	 *
	 * @param json the json
	 */
	public ServiceError(JSONObject json) {
		this(json, DEFAULT_CODE);
	}

	/**
	 * Instantiates a new Service error.
	 *
	 * @param json     the json
	 * @param codeDone code to fallback
	 */
	public ServiceError(JSONObject json, int codeDone) {
		// The json must contain an error object; without one err is null and this throws.
		JSONObject err = json.optJSONObject(KEY_ERROR);
		message = err.optString(KEY_MESSAGE, "error connection");

		// codeDone is used only when the error object has no code.
		code = err.optInt(KEY_CODE, codeDone);
		reason = err.optString(KEY_REASON, "");

	}

	/**
	 * Instantiates a new Service error.
	 *
	 * @param message the message
	 * @param code    the code
	 */
	public ServiceError(String message, int code) {
		// reason stays null for errors built this way, unlike parsed errors, which default to "".
		this.message = message;
		this.code = code;
	}

	/**
	 * Gets message.
	 *
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Gets code.
	 *
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Gets reason.
	 *
	 * @return the reason
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * Gets shared connection error.
	 *
	 * @return the shared connection error
	 */
	public ServiceError getSharedConnectionError() {
		return CONNECTION_ERROR;
	}

}
