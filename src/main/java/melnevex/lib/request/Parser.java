package melnevex.lib.request;

import org.h.a.k_2;

/**
 * Parses either a k_2 value or raw text into E.
 */
public abstract class Parser<E> {

	public E parse(k_2 json) {
		return parseJson(json);
	}

	public E parse(String data) {
		return parseString(data);
	}

	protected abstract E parseString(String data);

	protected abstract E parseJson(k_2 json);

}
