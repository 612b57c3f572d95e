/*
 * Single-method callback that is handed an int index.
 */
package melnevex.lib.ui;

public interface IndexListener
{
    void onIndexChanged(int index);
}
