/*
 * A Book2 whose isDisney always returns true, ignoring the deserialized "isDisney" key.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

public class DisneyBook extends Book2 {
    @Override
    public boolean isDisney() {
        return true;
    }
}
