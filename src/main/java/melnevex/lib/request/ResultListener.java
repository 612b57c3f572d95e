/*
 * Callback that receives a StatusResult, which pairs a status code with a message.
 */
package melnevex.lib.request;

public interface ResultListener {
	public void onResult(StatusResult data);
}
