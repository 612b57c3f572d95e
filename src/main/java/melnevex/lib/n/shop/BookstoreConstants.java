/*
 * Has no members, so it defines nothing for the rest of the package.
 */
package melnevex.lib.n.shop;

public class BookstoreConstants {
}
