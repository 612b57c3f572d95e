/*
 * Checked exception that JsonConverter throws when response text cannot be parsed.
 */
package melnevex.lib.v3.converter;

public class ConvertException extends Exception {

	private static final long	serialVersionUID	= -784796589146306765L;

	public ConvertException(Exception exception) {
		super();
	}
}
