/*
 * A Result that also carries a CountDownLatch supplied by whoever creates it; nothing here counts
 * the latch down.
 */
package melnevex.lib.request;

import java.util.concurrent.CountDownLatch;

public class LatchResult<E> extends Result<E> {

	private CountDownLatch latch;

	public LatchResult(E data, String message, boolean success,
			CountDownLatch latch) {
		super(data, message, success);
		this.latch = latch;
	}

	public CountDownLatch getLatch() {
		return latch;
	}

}
