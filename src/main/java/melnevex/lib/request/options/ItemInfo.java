/*
 * Read-only contract for an item's display text, cover, and free and ready status.
 */
package melnevex.lib.request.options;

public interface ItemInfo {
    public String getTitle();
    public String getSubtitle();
    public String getCover();
    public boolean isFree();
    public boolean isReady();
}
