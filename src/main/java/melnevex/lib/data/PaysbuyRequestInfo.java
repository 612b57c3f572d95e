/*
 * Result of one payment request. The success flag is fixed at construction. The approve code,
 * reference code and error message are set afterwards through setters and stay null until then.
 */
package melnevex.lib.data;

public class PaysbuyRequestInfo {
	private boolean _success;
	private String _approveCode;
	private String _referencCode;
	private String _errorMessage;
	
	public PaysbuyRequestInfo(boolean success) {
		_success = success;
	}
	
	public boolean isIssucess() {
		return _success;
	}
	
	public void setReferrencCode(String ref) {
		_referencCode = ref;
	}
	
	public String getRefString() {
		return _referencCode;
	}
	
	public void setApproveCode(String approveCode) {
		_approveCode = approveCode;
	}
	
	public String getApproveCode() {
		return _approveCode;
	}
	
	public void setErrorMessage(String message) {
		_errorMessage = message;
	}
	
	public String getErrorMessage() {
		return _errorMessage;
	}

}
