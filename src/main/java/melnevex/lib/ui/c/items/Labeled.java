/*
 * Exposes a label string and a text string, both read-only.
 */
package melnevex.lib.ui.c.items;

public interface Labeled {
    String getLabel();

    String getText();
}
