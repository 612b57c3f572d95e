/*
 * Outcome of a payment request: the constructor fixes the success flag, while the reference code,
 * approve code and error message are set later through setters and stay null until then.
 */
package melnevex.lib.v3.data;

public class PaysbuyRequestInfo {
	/**
	 * Two-letter codes selecting counter service or credit card payment.
	 */
	public static String METHOD_COUNTER_SERVICE = "CS";
	public static String METHOD_CREDIT_CARD = "CC";

	private boolean _success;
	private String _referencCode;
	private String _approveCode;
	private String _errorMessage;

	public PaysbuyRequestInfo(boolean success) {
		_success = success;
	}

	public boolean isIssucess() {
		return _success;
	}

	public void setReferrencCode(String code) {
		_referencCode = code;
	}

	public String getRefString() {
		return _referencCode;
	}

	public void setApproveCode(String code) {
		_approveCode = code;
	}

	public String getApproveCode() {
		return _approveCode;
	}

	public void setErrorMessage(String msg) {
		_errorMessage = msg;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}
}
