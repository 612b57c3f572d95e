/*
 * Supplies a default V and folds a D value at an index into a current V.
 */
package melnevex.lib.ui.listener;

public interface ValueProvider<V, D> {

    V getDefault();

    V merge(V current, D value, int index);
}
