/*
 * Immutable pair of an integer status code and a message; the constants are HTTP 200 and 502.
 */
package melnevex.lib.request;

public class StatusResult {
	
	public static final int STATUS_OK = 200;
	public static final int STATUS_BAD_GATEWAY = 502;
	
	private int code;	
	private String message;
	
	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}

	public StatusResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

}
