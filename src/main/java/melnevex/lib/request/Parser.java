package melnevex.lib.request;

import org.ksoap2.serialization.SoapObject;

/**
 * Parses either a SoapObject or raw text into E.
 */
public abstract class Parser<E> {

	public E parse(SoapObject json) {
		return parseJson(json);
	}

	public E parse(String data) {
		return parseString(data);
	}

	protected abstract E parseString(String data);

	protected abstract E parseJson(SoapObject json);

}
