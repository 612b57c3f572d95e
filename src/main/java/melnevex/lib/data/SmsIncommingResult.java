/*
 * Holds a success flag and a promotion code given at construction; getCode returns that code.
 */
package melnevex.lib.data;

public class SmsIncommingResult {

	private boolean _success;
	private String _promotionCode;

	public SmsIncommingResult(boolean success, String code){

		_success = success;
		_promotionCode = code;
	}

	public boolean isSuccess(){
		return _success;
	}

	public String getCode(){
		return _promotionCode;
	}
}
