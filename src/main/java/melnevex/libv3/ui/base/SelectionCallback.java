/*
 * Receives a selection as three parts: a label, an index and a value.
 */
package melnevex.libv3.ui.base;

public interface SelectionCallback {
    public void setLabel(String label);

    public void setIndex(int index);

    public void setValue(String value);
}
