/*
 * Outcome of a request: data, a message and a success flag, plus a finished mark that stays false
 * until markFinished is called.
 */
package melnevex.lib.request;

public class Result<E> {

	private E data;
	private String message;
	private boolean success;

	private boolean finished;

	public Result(E data, String message, boolean success) {
		this.data = data;
		this.message = message;
		this.success = success;
	}

	public void markFinished() {
		this.finished = true;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * The second argument becomes the message, not the data.
	 */
	public static <E> Result<E> ofSuccess(E data, String data2) {
		return new Result<E>(data, data2, true);
	}

	public static <E> Result<E> ofError(String message) {
		return new Result<E>(null, message, false);
	}

	public E getData() {
		return data;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
