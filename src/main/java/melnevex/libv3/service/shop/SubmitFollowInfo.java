/*
 * Holds the outcome of a follow or wish-list submission read from JSON: result code, message,
 * follow state, two attachment strings and the "__type" value. The values are exposed through
 * getters only and shared by two result wrappers.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SubmitFollowInfo implements Serializable {
	private static final long serialVersionUID = 7160218458529859010L;

	@JsonProperty("AttachData")
	private String _attachdata;
	@JsonProperty("AttachData2")
	private String _attachdata2;
	@JsonProperty("IsFollow")
	private boolean _isfollow;
	@JsonProperty("Message")
	private String _message;
	@JsonProperty("ResultCode")
	private int _resultcode;
	/**
	 * The JSON key "__type" is stored in _type and returned by getType.
	 */
	@JsonProperty("__type")
	private String _type;

	public SubmitFollowInfo() {
	}

	public String getType() {
		return _type;
	}

	public int getResultCode() {
		return _resultcode;
	}

	public String getMessage() {
		return _message;
	}

	public String getAttachData() {
		return _attachdata;
	}

	public String getAttachData2() {
		return _attachdata2;
	}

	public boolean getIsFollow() {
		return _isfollow;
	}
}
