/*
 * Builds a three-group model of the download queue and writes child moves back into the queue. The
 * constructor runs rebuild, which reads the DownloadQueue singleton. The first pending item forms
 * the head group, the remaining pending items form the body group, and every item from getAllItems
 * forms the extra group. Each child is wrapped in a ResourceChild whose id comes from its group's
 * counter. moveGroup only reorders the in-memory list, while moveChild also calls persistMove to
 * apply the same move to the queue's pending and all-items lists. Removals change only the
 * in-memory groups and remember the last removed group or child.
 */
package melnevex.lib.ui.downloadqueue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import androidx.core.util.Pair;

import melnevex.lib.DownloadQueue;
import melnevex.lib.R;
import melnevex.lib.download.ContentItem;
import melnevex.lib.v3.config.MelnevexConfig;

public class DownloadQueueStore extends DownloadQueueData
{

    /**
     * These constants serve as group ids, as initial group positions and as the order of
     * groupTitles. moveChild passes group ids to persistMove, which compares them against these
     * constants, so this holds after moveGroup has reordered the groups.
     */
    public static final int GROUP_HEAD = 0;
    public static final int GROUP_BODY = 1;
    public static final int GROUP_EXTRA = 2;
    /**
     * Each pair holds a group header and its children. The field is null until rebuild runs; after
     * that it is a LinkedList that later rebuilds reuse.
     */
    public List<Pair<GroupData, List<ItemData>>> groups;
    /**
     * These fields record the most recent removal, with null and -1 meaning none. Each removal
     * clears the fields for the other kind of removal, so only one kind is ever recorded.
     */
    private Pair<GroupData, List<ItemData>> removedGroup;
    private int removedGroupIndex = -1;
    private ItemData removedChild;
    private long removedChildId = -1;
    private int removedChildIndex = -1;

    /**
     * Copies of the queue contents that rebuild uses while it assembles the children. They are
     * cleared and refilled on each rebuild.
     */
    private List<ContentItem> headItems = new ArrayList<>();
    private List<ContentItem> bodyItems = new ArrayList<>();
    private List<ContentItem> bookmarkItems = new ArrayList<>();

    /**
     * The titles are stored in GROUP_HEAD, GROUP_BODY, GROUP_EXTRA order, and each title's index
     * becomes its group id.
     */
    private final ArrayList<String> groupTitles = new ArrayList<>();

    public DownloadQueueStore()
    {
        rebuild();
    }

    public void rebuild()
    {
        headItems.clear();
        bodyItems.clear();
        bookmarkItems.clear();

        // Split example: with 4 pending items, the head gets pending 0 and the body gets pending 1
        // to 3. With 1 pending item the body stays empty, and with 0 both stay empty.
        int pendingCount = DownloadQueue.getInstance().getPendingItems().size();
        if (pendingCount > 0)
        {
            headItems.add(DownloadQueue.getInstance().getPendingItems().get(0));
            if (pendingCount > 1)
            {
                bodyItems.addAll(DownloadQueue.getInstance().getPendingItems().subList(1, pendingCount));
            }
        }


        // The extra group takes every item from getAllItems, regardless of how the pending items
        // were split.
        bookmarkItems.addAll(DownloadQueue.getInstance().getAllItems());

        // A non-empty list is cleared and reused. A null or empty list is replaced by a new
        // LinkedList, whose index-based add and remove calls serve moveGroup.
        if (groups != null && groups.size() > 0)
        {
            groups.clear();
        }
        else
        {
            groups = new LinkedList<>();
        }

        groupTitles.clear();
        // Adding the titles in this order lets the loop index k act as both group id and starting
        // position, matching the GROUP_ constants.
        groupTitles.add(MelnevexConfig.getInstance().getContext().getResources().getString(R.string.lD));
        groupTitles.add(MelnevexConfig.getInstance().getContext().getResources().getString(R.string.qB));
        groupTitles.add(MelnevexConfig.getInstance().getContext().getResources().getString(R.string.qn));

        for (int k = 0; k < groupTitles.size(); k++)
        {
            final String groupTitle = groupTitles.get(k);

            final GroupHeader group = new GroupHeader(k, groupTitle, 8194);
            final List<ItemData> children = new ArrayList<>();

            // This call uses up id 0 on each header, so the child ids of a fresh group start at 1.
            // For three children the ids are 1, 2 and 3.
            group.nextChildId();

            List<ContentItem> subGroup = null;

            switch (k)
            {
                case GROUP_HEAD:
                    subGroup = headItems;
                    break;
                case GROUP_BODY:
                    subGroup = bodyItems;
                    break;
                case GROUP_EXTRA:
                    subGroup = bookmarkItems;
                    break;
            }

            if (subGroup == null)
                return;

            for (int j = 0; j < subGroup.size(); ++j)
            {
                final ContentItem resourceChild = subGroup.get(j);


                // The child holds the same ContentItem reference that the queue list returned, so
                // persistMove and the model refer to one object.
                final ResourceChild child = new ResourceChild(group.nextChildId(), resourceChild, 8194);
                children.add(child);
            }

            groups.add(new Pair<GroupData, List<ItemData>>(group, children));
        }
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return groups.get(groupPosition).second.size();
    }

    @Override
    public GroupData getGroup(int groupPosition)
    {
        // Positions are checked explicitly so an invalid position shows up in the exception
        // message with its value.
        if (groupPosition < 0 || groupPosition >= getGroupCount())
        {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }

        return groups.get(groupPosition).first;
    }

    @Override
    public ItemData getChild(int groupPosition, int childPosition)
    {
        if (groupPosition < 0 || groupPosition >= getGroupCount())
        {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }

        final List<ItemData> children = groups.get(groupPosition).second;
        if (childPosition < 0 || childPosition >= children.size())
        {
            throw new IndexOutOfBoundsException("childPosition = " + childPosition);
        }

        return children.get(childPosition);
    }

    @Override
    public void moveGroup(int oldGroupPosition, int newGroupPosition)
    {
        if (oldGroupPosition == newGroupPosition)
        {
            return;
        }

        // The group is removed before it is inserted, so newGroupPosition counts in the list
        // without the moved group. For example, [head, body, extra] moving 0 to 2 gives [body,
        // extra, head]. Group ids do not change.
        final Pair<GroupData, List<ItemData>> group = groups.remove(oldGroupPosition);
        groups.add(newGroupPosition, group);
    }

    @Override
    public void moveChild(int oldGroupPosition, int oldChildPosition, int newGroupPosition, int newChildPosition)
    {
        // Only the exact same group and child position is skipped; every other pair is treated as
        // a real move.
        if (oldGroupPosition == newGroupPosition && oldChildPosition == newChildPosition)
        {
            return;
        }

        final Pair<GroupData, List<ItemData>> oldGroup = groups.get(oldGroupPosition);
        final Pair<GroupData, List<ItemData>> newGroup = groups.get(newGroupPosition);

        // The cast holds because rebuild wraps every child in a ResourceChild. The child is
        // removed before it is inserted, so in a same-group move the new index counts without it.
        // For example, [a, b, c] moving 0 to 2 gives [b, c, a].
        final ResourceChild item = (ResourceChild) oldGroup.second.remove(oldChildPosition);
        if (newGroupPosition != oldGroupPosition)
        {
            // A child entering another group takes that group's next id, so it does not reuse an
            // id already handed out there. For example, a body holding ids 1 to 3 gives the
            // newcomer id 4.
            item.setId(((GroupHeader) newGroup.first).nextChildId());
        }

        newGroup.second.add(newChildPosition, item);

        // Group ids are passed rather than positions, because positions shift after moveGroup. The
        // queue is edited after the in-memory move, so headChildren already shows the new layout.
        persistMove((int) oldGroup.first.getGroupId(), oldChildPosition, (int) newGroup.first.getGroupId(), newChildPosition);

    }

    // Mirrors a move in the download queue; body positions are offset by one while the head group holds an item.
    private void persistMove(int oldGroupPosition, int oldChildPosition, int newGroupPosition, int newChildPosition)
    {
        // A same-group move reorders a single queue list. A move from head to head leaves the
        // queue unchanged.
        if (oldGroupPosition == newGroupPosition)
        {
            if (oldGroupPosition == GROUP_BODY)
            {
                // The group with id GROUP_HEAD is the head. When it holds an item, body child n is pending
                // index n + 1; for example, body child 2 maps to pending 3.
                if (headChildren().size() == 0)
                {
                    ContentItem c = DownloadQueue.getInstance().getPendingItems().remove(oldChildPosition);
                    DownloadQueue.getInstance().getPendingItems().add(newChildPosition, c);
                }
                else
                {
                    ContentItem c = DownloadQueue.getInstance().getPendingItems().remove(oldChildPosition + 1);
                    DownloadQueue.getInstance().getPendingItems().add(newChildPosition + 1, c);
                }
            }
            else if (oldGroupPosition == GROUP_EXTRA)
            {
                // Extra children match getAllItems one to one, so no offset is applied.
                ContentItem c = DownloadQueue.getInstance().getAllItems().remove(oldChildPosition);
                DownloadQueue.getInstance().getAllItems().add(newChildPosition, c);
            }
        }


        else if (newGroupPosition == GROUP_EXTRA && oldGroupPosition == GROUP_BODY)
        {
            // A move from body to extra takes the item out of the pending list and inserts it into
            // getAllItems at the destination child position.
            ContentItem c;
            if (headChildren().size() == 0)
            {
                c = DownloadQueue.getInstance().getPendingItems().get(oldChildPosition);
                DownloadQueue.getInstance().getPendingItems().remove(oldChildPosition);
            }
            else
            {
                c = DownloadQueue.getInstance().getPendingItems().get(oldChildPosition + 1);
                DownloadQueue.getInstance().getPendingItems().remove(oldChildPosition + 1);
            }
            DownloadQueue.getInstance().getAllItems().add(newChildPosition, c);
        }

        else if (newGroupPosition == GROUP_EXTRA && oldGroupPosition == GROUP_HEAD)
        {
            // The head child position is used directly as the pending index.
            ContentItem c = DownloadQueue.getInstance().getPendingItems().remove(oldChildPosition);
            DownloadQueue.getInstance().getAllItems().add(newChildPosition, c);
        }

        else if (newGroupPosition == GROUP_BODY && oldGroupPosition == GROUP_EXTRA)
        {
            // The item leaves getAllItems and goes into pending at the body position. That
            // position is shifted by one while the head holds an item.
            ContentItem c = DownloadQueue.getInstance().getAllItems().remove(oldChildPosition);
            if (headChildren().size() == 0)
            {
                DownloadQueue.getInstance().getPendingItems().add(newChildPosition, c);
            }
            else
            {
                DownloadQueue.getInstance().getPendingItems().add(newChildPosition + 1, c);
            }
        }

        else if (newGroupPosition == GROUP_BODY && oldGroupPosition == GROUP_HEAD)
        {
            // The item at pending index 0 is reinserted at the body position. If the head held
            // only that item, the head is now empty, so body child n is pending index n with no
            // offset.
            ContentItem c = DownloadQueue.getInstance().getPendingItems().get(0);
            DownloadQueue.getInstance().getPendingItems().remove(0);
            DownloadQueue.getInstance().getPendingItems().add(newChildPosition, c);
        }
        else if (newGroupPosition == GROUP_HEAD && oldGroupPosition == GROUP_EXTRA)
        {
            // An item moved from extra into the head becomes pending index 0, whatever
            // newChildPosition says.
            ContentItem c = DownloadQueue.getInstance().getAllItems().get(oldChildPosition);
            DownloadQueue.getInstance().getAllItems().remove(oldChildPosition);
            DownloadQueue.getInstance().getPendingItems().add(0, c);
        }
        else if (newGroupPosition == GROUP_HEAD && oldGroupPosition == GROUP_BODY)
        {
            // The item goes to pending index 0. Its old pending index is offset by one only when
            // the head already held a child before the move.
            if (headChildren().size() > 1)
            {
                ContentItem c = DownloadQueue.getInstance().getPendingItems().get(oldChildPosition + 1);
                DownloadQueue.getInstance().getPendingItems().remove(oldChildPosition + 1);
                DownloadQueue.getInstance().getPendingItems().add(0, c);
            }
            else
            {
                ContentItem c = DownloadQueue.getInstance().getPendingItems().remove(oldChildPosition);
                DownloadQueue.getInstance().getPendingItems().add(0, c);
            }
        }

    }

    private List<ItemData> headChildren()
    {
        // The head is found by id because moveGroup may have moved it away from position 0. If no
        // group has that id, for example after removeGroup removed the head, an empty list is
        // returned, and that counts as the head holding no item.
        for (Pair<GroupData, List<ItemData>> group : groups)
        {
            if (group.first.getGroupId() == GROUP_HEAD)
            {
                return group.second;
            }
        }
        return new ArrayList<>();
    }

    @Override
    public void removeGroup(int groupPosition)
    {
        // Only the in-memory list changes; the download queue is not edited. The removed group and
        // its index replace any earlier recorded removal.
        removedGroup = groups.remove(groupPosition);
        removedGroupIndex = groupPosition;
        removedChild = null;
        removedChildId = -1;
        removedChildIndex = -1;
    }

    @Override
    public void removeChild(int groupPosition, int childPosition)
    {
        removedChild = groups.get(groupPosition).second.remove(childPosition);
        // removedChildId receives the id of the parent group, read after the child has been taken
        // out.
        removedChildId = groups.get(groupPosition).first.getGroupId();
        removedChildIndex = childPosition;
        removedGroup = null;
        removedGroupIndex = -1;
    }

    /**
     * A child row that wraps one queue ContentItem. Its id can change so moveChild can renumber it
     * for a new group, while its resource and item type stay fixed.
     */
    public static final class ResourceChild extends ItemData
    {
        private long id;

        private final ContentItem resource;

        private final int itemType;

        private boolean selected;


        ResourceChild(long id, ContentItem resource, int itemType)
        {
            this.id = id;
            this.resource = resource;
            this.itemType = itemType;
        }

        @Override
        public long getChildId()
        {
            return id;
        }

        @Override
        public int getItemType()
        {
            return itemType;
        }

        @Override
        public void setSelected(boolean selected)
        {
            this.selected = selected;
        }


        @Override
        public boolean isSelected()
        {
            return selected;
        }

        @Override
        public ContentItem getResource()
        {
            return resource;
        }

        public void setId(long id)
        {
            this.id = id;
        }

        @Override
        public String getTitle()
        {
            return "";
        }

    }

    /**
     * A group row with a fixed id and title, plus its own counter that hands out child ids. Its
     * selection flag is stored in expanded.
     */
    public static final class GroupHeader extends GroupData
    {
        private final long groupId;
        private final String title;
        private final int itemType;
        private boolean expanded;

        private long childCounter;

        GroupHeader(long groupId, String title, int itemType)
        {
            this.groupId = groupId;
            this.title = title;
            this.itemType = itemType;
            this.childCounter = 0;
        }

        @Override
        public long getGroupId()
        {
            return groupId;
        }

        @Override
        public int getItemType()
        {
            return itemType;
        }

        @Override
        public void setSelected(boolean selected)
        {
            this.expanded = selected;
        }

        @Override
        public String getTitle()
        {
            return title;
        }

        @Override
        public boolean isSelected()
        {
            return expanded;
        }

        @Override
        public ContentItem getResource()
        {
            // Headers wrap no queue item, so code reading resources from a BaseItem must allow
            // null for groups.
            return null;
        }

        @Override
        public boolean isExpandable()
        {
            return false;
        }

        public long nextChildId()
        {
            // Returns the current counter and then advances it. With the counter at 3, this call
            // returns 3 and the next call returns 4.
            long out = childCounter;
            ++childCounter;
            return out;
        }

    }


}
