/*
 * Declares no members; an empty class.
 */
package melnevex.lib.v3.service.core;

public class ServiceFactory {

}
