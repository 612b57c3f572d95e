/*
 * Declares no fields or methods, so it carries no behavior of its own.
 */
package melnevex.lib.v3.ui.facebook;

public class FacebookPrivacy {
}
