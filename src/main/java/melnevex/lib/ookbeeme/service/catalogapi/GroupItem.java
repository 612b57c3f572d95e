/*
 * A catalog item whose isDisney override always returns true.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

public class GroupItem extends CatalogItem {
    @Override
    public boolean isDisney() {
        return true;
    }
}
