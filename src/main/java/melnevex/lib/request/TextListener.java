/*
 * Callback that hands over one String.
 */
package melnevex.lib.request;

public interface TextListener {
	
	public void onText(String text);

}
