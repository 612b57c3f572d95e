package melnevex.lib.request;

/**
 * Result whose data is the server message key.
 */
public class ApiResult extends Result<String> {

	public ApiResult(String data, String message, boolean isFinished) {
		super(data, message, isFinished);

	}

	/**
	 * @return the message key of the answer (for example "purchased"), the result's data.
	 */
	public String getStatus() {
		return getData();
	}

	/**
	 * @return the message of the answer (a text, a code or a transaction id).
	 */
	public String getResultString() {
		return getMessage();
	}
}
