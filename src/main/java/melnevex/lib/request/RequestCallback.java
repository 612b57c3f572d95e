package melnevex.lib.request;

/**
 * Receives the result of a BaseRequest on the thread that executed it.
 */
public interface RequestCallback<E> {

	void onResult(Result<E> result);
	void onCancelled();

	/**
	 * Called on the executing thread when the request starts.
	 */
	default void onStart() {
	}

}
