/*
 * Declares an empty class with no fields, constructors or methods.
 */
package melnevex.lib.v3.data;

public class RequestContextManagerInfo {

}
