/*
 * Runnable whose run does nothing, exposing a public isCallBack flag that starts true.
 */
package melnevex.lib.widget;

public class CallbackRunnable implements Runnable {
	public boolean isCallBack = true;
	public void run() {};

}
