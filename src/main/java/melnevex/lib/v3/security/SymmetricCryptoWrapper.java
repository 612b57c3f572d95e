/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package melnevex.lib.v3.security;

public class SymmetricCryptoWrapper
{
}
