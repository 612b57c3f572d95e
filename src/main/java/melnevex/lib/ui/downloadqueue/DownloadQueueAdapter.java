/*
 * Binds a two-level download queue list, with titled group headers and queued issues as children,
 * for the advrecyclerview expandable, draggable and swipeable wrappers. Each library callback
 * casts its holder to GroupViewHolder or IssueViewHolder and forwards to a typed method. Counts,
 * ids and row data come from the DownloadQueueData passed in. Child binding reads the shared
 * DownloadQueue and ProgressRegistry to show cover, titles, progress and a start or stop button,
 * and its click handlers call back into DownloadQueue. The public paused flag switches rows
 * between live buttons and a touch-only overlay, taking effect on the next bind.
 */
package melnevex.lib.ui.downloadqueue;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.lib.R;
import melnevex.lib.BaseIssue;
import melnevex.lib.DownloadQueue;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.download.ContentItem;
import melnevex.lib.progress.ProgressRegistry;
import melnevex.lib.progress.ProgressTracker;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.config.MelnevexConfig;

public class DownloadQueueAdapter
        extends AbstractExpandableItemAdapter
        implements ExpandableItemAdapter, ExpandableDraggableItemAdapter {

    /**
     * Context for string lookups and for the delete confirmation dialog shown from row click
     * handlers.
     */
    private Context context;
    /**
     * Every position the adapter receives is looked up here, so it must reflect the same state the
     * RecyclerView was last notified about.
     */
    private DownloadQueueData dataSource;
    private Handler handler = new Handler();
    /**
     * Read only at bind time: changing it leaves rows already on screen as they are until they are
     * rebound, for example through notifyDataSetChanged.
     */
    public boolean paused = false;

    /**
     * The library callbacks from here on only cast and forward. The casts hold because
     * onCreateGroupViewHolder always returns a GroupViewHolder and onCreateChildViewHolder always
     * an IssueViewHolder.
     */
    @Override
    public int onGetGroupItemSwipeReactionType(RecyclerView.ViewHolder holder, int groupPosition, int x, int y) {
        return getGroupSwipeResult((GroupViewHolder) holder, groupPosition, x, y);
    }

    @Override
    public int onGetChildItemSwipeReactionType(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        return getItemSwipeResult((IssueViewHolder) holder, groupPosition, childPosition, x, y);
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    @Override
    public SwipeResultAction onSwipeGroupItem(RecyclerView.ViewHolder holder, int groupPosition) {
        return getGroupSwipeReaction((GroupViewHolder) holder, groupPosition);
    }

    @Override
    public void onSetGroupItemSwipeBackground(RecyclerView.ViewHolder holder, int groupPosition, int result) {
        onGroupSwipeFinished((GroupViewHolder) holder, groupPosition, result);
    }

    /**
     * Expand or collapse is decided by canSwipeGroup, so a group toggles only when it is unlocked,
     * enabled, clickable, has an overlay view and the touch lands outside that overlay.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean hasChildren) {
        return canSwipeGroup((GroupViewHolder) holder, groupPosition, x, y, hasChildren);
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public SwipeResultAction onSwipeChildItem(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
        return getItemSwipeReaction((IssueViewHolder) holder, groupPosition, childPosition);
    }

    @Override
    public void onSetChildItemSwipeBackground(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int result) {
        onItemSwipeFinished((IssueViewHolder) holder, groupPosition, childPosition, result);
    }

    /**
     * Child drag start is decided by canSwipeItem, which succeeds only when the touch lands within
     * the row's overlay view.
     */
    @Override
    public boolean onCheckChildCanStartDrag(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        return canSwipeItem((IssueViewHolder) holder, groupPosition, childPosition, x, y);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int viewType) {
        bindGroupViewHolder((GroupViewHolder) holder, groupPosition, viewType);
    }

    @Override
    public void c(RecyclerView.ViewHolder holder, int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        onItemMoveFinished((IssueViewHolder) holder, fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition);
    }

    @Override
    public boolean onCheckGroupCanStartDrag(RecyclerView.ViewHolder holder, int x, int y, int groupPosition) {
        return canDragGroup((GroupViewHolder) holder, x, y, groupPosition);
    }

    @Override
    public int d(RecyclerView.ViewHolder holder, int fromGroupPosition, int toGroupPosition) {
        return getGroupMoveResult((GroupViewHolder) holder, fromGroupPosition, toGroupPosition);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        bindItemViewHolder((IssueViewHolder) holder, groupPosition, childPosition, viewType);
    }

    @Override
    public int e(RecyclerView.ViewHolder holder, int groupPosition, int fromChildPosition, int toChildPosition) {
        return getItemMoveResult((IssueViewHolder) holder, groupPosition, fromChildPosition, toChildPosition);
    }

    @Override
    public void f(RecyclerView.ViewHolder holder, int fromGroupPosition, int toGroupPosition, int result) {
        onGroupMoveFinished((GroupViewHolder) holder, fromGroupPosition, toGroupPosition, result);
    }

    /**
     * Stable ids are switched on, so RecyclerView matches rows across notifyDataSetChanged by
     * getGroupId and getChildId; each id must be unique and stay the same when the data is
     * rebuilt.
     */
    public DownloadQueueAdapter(Context ctx, RecyclerViewExpandableItemManager expMgr, DownloadQueueData dataSource) {
        context = ctx;
        expandableManager = expMgr;
        this.dataSource = dataSource;
        setHasStableIds(true);
    }

    /**
     * Child row holder. The action button's content description doubles as its state, since the
     * click handler in bindItemViewHolder compares it with the start string to choose between
     * queueing and stopping.
     */
    public static class IssueViewHolder extends BaseViewHolder {

        private ImageView coverView;
        private ImageView badgeView;
        private TextView titleView;
        private TextView authorView;
        private TextView statusText;
        private ProgressBar progressBar;
        private ImageButton actionButton;
        private ImageButton deleteButton;
        private TextView stateText;

        public IssueViewHolder(View v) {
            super(v);
            coverView = (ImageView) v.findViewById(R.id.cover_image);
            badgeView = (ImageView) v.findViewById(R.id.badge_image);
            titleView = (TextView) v.findViewById(R.id.title_text);
            authorView = (TextView) v.findViewById(R.id.author_text);
            statusText = (TextView) v.findViewById(R.id.status_text);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            actionButton = (ImageButton) v.findViewById(R.id.action_button);
            deleteButton = (ImageButton) v.findViewById(R.id.delete_button);
            stateText = (TextView) v.findViewById(R.id.state_text);
        }

        /**
         * Icon and description are set together so the picture matches what the action click
         * handler will do, as that handler tests only the description.
         */
        public void showStartState(Context context) {
            actionButton.setImageResource(R.drawable.ic_start);
            actionButton.setContentDescription(context.getString(R.string.start_description));
        }

        public void showStopState(Context baseContext) {
            actionButton.setImageResource(R.drawable.ic_stop);
            actionButton.setContentDescription(baseContext.getString(R.string.stop_description));
        }
    }

    /**
     * Converts the item-relative touch point into the container's coordinates before hit-testing
     * the overlay. The offsets round the translation by adding 0.5 and truncating: left 16 with
     * translationX 3.6 gives 16 + 4 = 20, so touch x 50 becomes 30 for isPointInView.
     */
    public boolean canSwipeItem(IssueViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        final View containerView = holder.containerView;
        final View dragHandleView = holder.overlayView;

        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        return isPointInView(dragHandleView, x - offsetX, y - offsetY);
    }

    /**
     * Called after a child has been dragged to a new place; the data source is updated so later
     * position lookups match what is on screen.
     */
    @Override
    public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        dataSource.moveChild(fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition);
    }

    /**
     * Header row. If the group layout has no R.id.overlay, overlayView is null and canSwipeGroup
     * refuses the toggle.
     */
    public static class GroupViewHolder extends BaseViewHolder {

        public TextView titleView;

        public GroupViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.group_title);
        }
    }

    /**
     * Shared by both row kinds: container and overlay are looked up by id in each row layout, and
     * the container is handed to the swipe wrapper as the view it moves.
     */
    public static abstract class BaseViewHolder extends AbstractDraggableSwipeableItemViewHolder implements ExpandableItemViewHolder {
        /**
         * Holds whatever the expandable manager sets, returned unchanged by getExpandStateFlags.
         */
        private int expandStateFlags;
        public ViewGroup containerView;
        public View overlayView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            containerView = (ViewGroup) itemView.findViewById(R.id.container);
            overlayView = itemView.findViewById(R.id.overlay);
        }

        @Override
        public int getExpandStateFlags() {
            return this.expandStateFlags;
        }

        @Override
        public void setExpandStateFlags(int expandStateFlags) {
            this.expandStateFlags = expandStateFlags;
        }

        @Override
        public View getSwipeableContainerView() {
            return containerView;
        }
    }

    @Override
    public int getGroupCount() {
        return dataSource.getGroupCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return dataSource.getChildrenCount(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return dataSource.getGroup(groupPosition).getGroupId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return dataSource.getChild(groupPosition, childPosition).getChildId();
    }

    /**
     * The viewType argument is not used because getGroupItemViewType always returns 0.
     */
    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        v = inflater.inflate(R.layout.item_download_queue_group, parent, false);

        return new GroupViewHolder(v);
    }

    /**
     * The viewType argument is not used because getChildItemViewType always returns 0.
     */
    public IssueViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        v = inflater.inflate(R.layout.item_download_queue_issue, parent, false);
        return new IssueViewHolder(v);
    }

    public void bindGroupViewHolder(final GroupViewHolder holder, int groupPosition, int viewType) {

        final DownloadQueueData.GroupData group = this.dataSource.getGroup(groupPosition);
        holder.titleView.setText(group.getTitle());
    }

    public void bindItemViewHolder(final IssueViewHolder holder, int groupPosition, int childPosition,
            int viewType) {


        // A null child ends the bind without changing the views.
        final DownloadQueueData.ItemData item = this.dataSource.getChild(groupPosition, childPosition);

        if (item == null){
            return;
        }

        final ContentItem ci = item.getResource();

        boolean active = false;

        // Compared by reference, not equals, so only the very instance the queue holds as active
        // counts.
        if (ci == DownloadQueue.getInstance().getActiveItem()) {
            active = true;
        }

        // Rows whose content item or source info is missing are left unbound, because everything
        // below dereferences ci.getSource().getInfo().
        if (ci == null || ci.getSource().getInfo() == null) {
            return;
        }

        // When paused, the overlay is shown and both buttons lose their click listeners, so
        // nothing in the row changes the queue; the overlay only gives touch feedback.
        if (paused) {
            holder.overlayView.setVisibility(View.VISIBLE);
            holder.overlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The switch has only a default branch. Every action except cancel and up
                    // paints the highlight, and those two restore the default colour. Returning
                    // true consumes the whole gesture on the overlay.
                    switch (event.getAction()) {
                        default:
                            int resId = R.drawable.row_highlight;
                            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                                resId = R.color.row_default;
                            }

                            holder.containerView.setBackgroundResource(resId);
                            return true;

                    }
                }
            });

            holder.deleteButton.setOnClickListener(null);
            holder.actionButton.setOnClickListener(null);
        } else {
            holder.overlayView.setVisibility(View.GONE);
            // The overlay is hidden, and any touch listener on the container is cleared.
            holder.containerView.setOnTouchListener(null);

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion asks for confirmation first. Only the positive choice removes ci
                    // from the queue; the negative one does nothing.
                    DialogHelper.showAlertDialog(context, true, context.getString(R.string.confirm_title), context.getString(R.string.delete_item_message), context.getString(R.string.dialog_positive), context.getString(R.string.dialog_negative), true, false, new DialogHelper.PositiveClickListener() {

                        @Override
                        public void clickPositive() {
                            DownloadQueue.getInstance().removeItem(ci);
                        }
                    }, new DialogHelper.NegativeClickListener() {

                        @Override
                        public void clickNegative() {

                        }
                    });
                }
            });

            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The content description set by showStartState or showStopState decides the
                    // action. Start queues a fresh ContentItem built from the same issue code,
                    // type, source and format through addToQueue with false. Stop halts the
                    // source's work and re-enqueues a fresh copy with true. Either way the button
                    // flips at once rather than waiting for a rebind.
                    ContentFormat format = ci.getFormat();
                    if (holder.actionButton.getContentDescription().toString().equals(context.getString(R.string.start_description))) {
                        DownloadQueue.getInstance().addToQueue(new ContentItem(ci.getSource().getInfo().getIssueCode(), ci.getType(), ci.getSource(), format), false);
                        holder.showStopState(context);
                    } else {
                        ci.getSource().stopAllProcress();
                        DownloadQueue.getInstance().enqueueItem(new ContentItem(ci.getSource().getInfo().getIssueCode(), ci.getType(), ci.getSource(), format), true);
                        holder.showStartState(context);
                    }
                }
            });
        }

        holder.coverView.setImageBitmap(null); // Need to reset coverImg for View recycled
        final IssueItem ii = ci.getSource().getInfo();
        ImageLoader.getInstance().displayImage(ii.getCoverUrl(), holder.coverView, MelnevexConfig.getInstance().getUIConfig().getDisplayDefualt());
        // Issue types 0 and 2 show the magazine name with the issue name below; every other type
        // shows title and author. The format's display name is appended in parentheses to the
        // first line.
        if (ii.getMagazineIssueType() == 0 || ii.getMagazineIssueType() == 2) {
            holder.titleView.setText(ii.getMagazineName() + " (" + ci.getFormat().getDisplayName() + ")");
            holder.authorView.setText(ii.getName());
        } else {
            holder.titleView.setText(ii.getTitle() + " (" + ci.getFormat().getDisplayName() + ")");
            holder.authorView.setText(ii.getAuthor());
        }


        // Only type 3 shows the badge; the GONE branch matters because recycled holders keep the
        // visibility from a previous row.
        if (ii.getMagazineIssueType() == 3) {
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }

        // Progress runs on a 0 to 100 scale, and the percent is cast to int, so a fractional 42.7
        // shows as 42.
        ProgressTracker tracker = ProgressRegistry.getInstance().getTracker(ci);
        holder.statusText.setText(tracker.getLabel());
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress((int) tracker.getPercent());
        // The active item shows stop, an item found in the queue's item list (matched with equals)
        // shows start, and anything else shows stop.
        if (active) {
            holder.showStopState(context);
        } else if (DownloadQueue.getInstance().getAllItems().contains(ci)) {
            holder.showStartState(context);
        } else {
            holder.showStopState(context);
        }

        // For LoadInteractive, the done and total counts are appended straight after the state
        // text with no separator, so 3 of 10 gives the state text followed by 3/10.
        String state = ci.getSource().getState().toString();
        if (ci.getSource().getState() == BaseIssue.DownloadState.LoadInteractive) {
            state += ci.getSource().getCurentInteractiveSuccess() + "/" + ci.getSource().getInteractiveSize();
        }
        holder.stateText.setText(state);

        // set background resource (target view ID: container)
        final int expandState = holder.getSwipeStateFlags();

        // The flags come from getSwipeStateFlags. The background is reset only when the top bit
        // (0x80000000) is set. A set 2 bit then picks the highlight drawable, and both remaining
        // cases pick the default colour. With the top bit clear, the container keeps whatever
        // background it already has.
        if ((expandState & 0x80000000) != 0) {
            int bgResId;

            if ((expandState & 2) != 0) {
                bgResId = R.drawable.row_highlight;
            } else if ((expandState & 1) != 0) {
                bgResId = R.color.row_default;
            } else {
                bgResId = R.color.row_default;
            }
            holder.containerView.setBackgroundResource(bgResId);
        }
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return 0;
    }

    /**
     * Group drag never starts, since onCheckGroupCanStartDrag forwards here.
     */
    public boolean canDragGroup(GroupViewHolder holder, int x, int y, int groupPosition) {
        return false;
    }


    public int getItemMoveResult(IssueViewHolder holder, int groupPosition, int fromChildPosition, int toChildPosition) {
        return 0;
    }

    public void onItemMoveFinished(IssueViewHolder holder, int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {

    }

    /**
     * The child swipe hooks return 0 and null and ignore the result; the group hooks further down
     * do the same.
     */
    public int getItemSwipeResult(IssueViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        return 0;
    }

    public SwipeResultAction getItemSwipeReaction(IssueViewHolder holder, int groupPosition, int childPosition) {
        return null;
    }

    public void onItemSwipeFinished(IssueViewHolder holder, int groupPosition, int childPosition, int result) {

    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }


    public int getGroupMoveResult(GroupViewHolder holder, int fromGroupPosition, int toGroupPosition) {
        return 0;
    }

    public void onGroupMoveFinished(GroupViewHolder holder, int fromGroupPosition, int toGroupPosition, int result) {

    }

    /**
     * Used as the expand or collapse check. A locked group, a disabled or non-clickable item view,
     * or a missing overlay each block the toggle. Otherwise the toggle goes ahead only when the
     * touch is outside the overlay, the inverse of canSwipeItem's test.
     */
    public boolean canSwipeGroup(GroupViewHolder holder, int groupPosition, int x, int y, boolean hasChildren) {
        DownloadQueueData.GroupData issue = this.dataSource.getGroup(groupPosition);
        if (issue.isLocked()) {
            return false;
        }

        if (!holder.itemView.isEnabled() || !holder.itemView.isClickable()) {
            return false;
        }

        final View containerView = holder.containerView;
        final View dragHandleView = holder.overlayView;

        if (dragHandleView == null) {
            return false;
        }

        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        return (!isPointInView(dragHandleView, x - offsetX, y - offsetY));
    }

    /**
     * Hit-tests in the parent's coordinates: the view's layout bounds are shifted by its rounded
     * translation, and both edges count as inside. Left 10, right 60 and translationX 2.5 give 13
     * to 63, so x 63 is a hit and 64 is not.
     */
    private boolean isPointInView(View view, int localX, int localY) {
        final int translationX = (int) (ViewCompat.getTranslationX(view) + 0.5f);
        final int translationY = (int) (ViewCompat.getTranslationY(view) + 0.5f);
        final int left = view.getLeft() + translationX;
        final int right = view.getRight() + translationX;
        final int top = view.getTop() + translationY;
        final int bottom = view.getBottom() + translationY;

        return (localX >= left) && (localX <= right) && (localY >= top) && (localY <= bottom);
    }


    private final RecyclerViewExpandableItemManager expandableManager;

    public int getGroupSwipeResult(GroupViewHolder holder, int groupPosition, int x, int y) {
        return 0;
    }

    public SwipeResultAction getGroupSwipeReaction(GroupViewHolder holder, int groupPosition) {
        return null;
    }

    public void onGroupSwipeFinished(GroupViewHolder holder, int groupPosition, int result) {

    }

    /**
     * Group moves are ignored, matching canDragGroup never allowing a group drag.
     */
    @Override
    public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {

    }
}
