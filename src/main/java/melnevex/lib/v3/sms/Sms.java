package melnevex.lib.v3.sms;

public class Sms {
	private String userName;
	private String purchaseCode;
	private String message;
	private String address;
	public Sms(String userName, String purchaseCode, String message, String address) {
		this.userName = userName;
		this.purchaseCode = purchaseCode;
		this.message = message;
		this.address = address;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getPurchaseCode() {
		return purchaseCode;
	}
	
	public String getUserName() {
		return userName;
	}
}
