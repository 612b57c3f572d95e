/*
 * Abstract base whose package-private parse turns response text into an E or throws
 * ConvertException.
 */
package melnevex.lib.v3.converter;

abstract public class Converter<E> {
	abstract E parse(String response) throws ConvertException;

}
