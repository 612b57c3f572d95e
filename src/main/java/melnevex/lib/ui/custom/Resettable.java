/*
 * Declares a single reset method with no arguments or result.
 */
package melnevex.lib.ui.custom;

public interface Resettable
{
    public void reset();
}
