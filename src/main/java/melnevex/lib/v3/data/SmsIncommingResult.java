/*
 * Holds a success flag and a promotion code, both fixed at construction since the class has no
 * setters.
 */
package melnevex.lib.v3.data;

public class SmsIncommingResult {

	private String _promotionCode;
	private boolean _success;

	public SmsIncommingResult(boolean pSuccess, String pPromotionCode) {
		_success = pSuccess;
		_promotionCode = pPromotionCode;
	}

	public boolean isSuccess() {
		return _success;
	}

	public String getCode() {
		return _promotionCode;
	}

}
