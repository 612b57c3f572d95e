/*
 * Abstract generic class that declares no fields or methods.
 */
package melnevex.lib.v3.converter.core;

abstract public class SOAPConverter<E> {

}
