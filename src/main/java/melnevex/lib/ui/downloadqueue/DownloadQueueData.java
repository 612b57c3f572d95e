/*
 * Defines an abstract two-level list model: groups are addressed by position, and each group holds
 * children addressed by group position and child position. The model offers operations to read,
 * reorder and remove these entries. BaseItem holds what groups and children share, GroupData adds
 * a group id and expandability, and ItemData adds a child id.
 */
package melnevex.lib.ui.downloadqueue;

import melnevex.lib.download.ContentItem;

public abstract class DownloadQueueData
{
    public abstract static class BaseItem
    {
        public abstract int getItemType();

        public abstract void setSelected(boolean selected);

        public abstract String getTitle();

        public abstract boolean isSelected();

        public abstract ContentItem getResource();
    }
    public abstract static class GroupData extends BaseItem
    {
        public abstract boolean isExpandable();

        public abstract long getGroupId();

        /** A locked group stays put when swiped; the queue's groups hold no lock of their own. */
        public boolean isLocked()
        {
            return false;
        }
    }
    public abstract static class ItemData extends BaseItem
    {
        public abstract long getChildId();

    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract GroupData getGroup(int groupPosition);

    public abstract ItemData getChild(int groupPosition, int childPosition);

    public abstract void moveGroup(int fromGroupPosition, int toGroupPosition);

    /**
     * A single call covers both reordering inside one group and transfer to another group, because
     * it takes both the source and the destination group and child positions.
     */
    public abstract void moveChild(int oldGroupPosition, int oldChildPosition,
                                   int newGroupPosition, int newChildPosition);

    public abstract void removeGroup(int groupPosition);

    public abstract void removeChild(int groupPosition, int childPosition);
}
