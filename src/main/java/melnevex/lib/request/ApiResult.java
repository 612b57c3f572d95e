/*
 * A String-typed Result, built by ApiResultParser with the message key as data.
 */
package melnevex.lib.request;

public class ApiResult extends Result<String> {

	public ApiResult(String data, String message, boolean isFinished) {
		super(data, message, isFinished);

	}
}
