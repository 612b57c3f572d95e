/*
 * Reply body that Jackson fills from the IsSuccess, ResultCode, Message and "__type" keys. Each
 * value is read through a getter, and the class has no setters.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CanPurchaseProductGooglePlayInfo implements Serializable {

	@JsonProperty("IsSuccess")
	private boolean IsSuccess;

	@JsonProperty("ResultCode")
	private int ResultCode;

	@JsonProperty("Message")
	private String Message;

	@JsonProperty("__type")
	private String __type;

	public boolean isSuccess() { return IsSuccess; }

	public int getResultCode() { return ResultCode; }

	public String getMessage() { return Message; }

	public String getType() { return __type; }
}
