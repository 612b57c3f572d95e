/*
 * Parses JSON response text into objects: a subclass supplies parseCore for one JSONObject, and
 * the other methods choose which objects reach it. parse unwraps an optional "d" member, while
 * listConverter and parseArray call parseCore once per element of a named array and collect the
 * results in array order.
 */
package melnevex.lib.v3.converter.core;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.converter.ConvertException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object lightWeight Json Parser
 */
abstract public class JsonConverter<E> {

	abstract protected E parseCore(JSONObject json) throws JSONException;

	public JsonConverter<List<E>> listConverter() {
		return new JsonConverter<List<E>>() {

			@Override
			protected List<E> parseCore(JSONObject json) throws JSONException {
				// Reads "d" as an array here, whereas the outer parse treats "d" as an object.
				return JsonConverter.this.parseArray(json, "d");
			}

			@Override
			public List<E> parse(final String response) throws ConvertException {
				try {
					return parseCore(new JSONObject(response));
				} catch (final JSONException e) {
					throw new ConvertException(e);
				}
			}

		};
	}

	public E parse(final String response) throws ConvertException {
		try {

			final JSONObject json = new JSONObject(response);
			// Given {"d":{...}} the inner object is parsed; given any other object, the whole
			// object is parsed.
			return parseCore(json.has("d") ? json.getJSONObject("d") : json);
		} catch (final JSONException e) {
			throw new ConvertException(e);
		}

	}

	private List<E> parseArray(JSONObject json, String list) throws JSONException {
		final List<E> elements = new ArrayList<E>();
		final JSONArray arr = json.getJSONArray(list);
		for (int i = 0; i < arr.length(); i++) {
			elements.add(parseCore(arr.getJSONObject(i)));
		}
		return elements;
	}

	/**
	 * Bad text throws JSONException straight to the caller rather than a ConvertException.
	 */
	public List<E> parseArray(final String response, String name) throws ConvertException, JSONException {

		return parseArray(new JSONObject(response), name);
	}

}
