/*
 * A Result with no fixed data type, plus an integer code that stays 0 until setResultCode is
 * called.
 */
package melnevex.lib.request;

public class ResultWithCode extends Result<Object> {

	private int resultCode;

	public ResultWithCode(Object data, String message, boolean success) {
		super(data, message, success);
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}

}
