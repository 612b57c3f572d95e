/*
 * Base type that turns a request body string into an E, failing with ParseException2.
 */
package melnevex.lib.request;

public abstract class Parser2<E> {

    abstract E parse (String requestBody) throws ParseException2;

}
