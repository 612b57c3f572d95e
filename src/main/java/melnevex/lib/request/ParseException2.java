/*
 * Checked exception JsonConverter2 throws in place of a JSONException, so callers handle one type.
 */
package melnevex.lib.request;

public class ParseException2 extends Exception {

    private static final long serialVersionUID = -784796589146306765L;

    public ParseException2(Exception e) {
        super();

    }

}
