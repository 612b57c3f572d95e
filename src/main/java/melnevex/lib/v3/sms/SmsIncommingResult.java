package melnevex.lib.v3.sms;

public class SmsIncommingResult {
	private boolean success;
	private String promotionCode;
	public SmsIncommingResult(boolean success, String promotionCode) {
		this.success = success;
		this.promotionCode = promotionCode;
	}
	
	public boolean isSuccess(){
		return success;
	}
	
	public String getCode(){
		return promotionCode;
	}
}
