/*
 * Concrete class that declares no fields or methods.
 */
package melnevex.lib.v3.converter.core;

public class XmlConverter {

}
