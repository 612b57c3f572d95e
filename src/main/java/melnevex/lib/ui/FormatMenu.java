package melnevex.lib.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.R;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.download.ContentItem;
import melnevex.lib.DownloadQueue;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.ui.custom.menu.MenuItem2;
import melnevex.lib.v3.utils.BaseLibraryUtils;

/**
 * Builds a popup action menu for one content item: open, delete or update, and info, and passes
 * the selected action to a FormatMenuListener.
 */
public class FormatMenu {

    // Menu item ids: 13 open, 16 delete, 17 info, 20 update
    private ActionMenu.ActionMenuListener itemClickListener = new ActionMenu.ActionMenuListener() {
        // Ids match the MenuItem2 ids set in buildMenu. No null check on listener, so setListener
        // must be called before the menu can be used.
        @Override
        public void onItemSelected(ActionMenu menu, int type, int menuId, List<MenuItem2> items) {
            if (menuId == 13) {
                listener.onOpen();

            } else if (menuId == 16) {
                listener.onDelete();

            } else if (menuId == 17) {
                listener.onInfo();

            } else if (menuId == 20) {
                listener.onUpdate();
            }
        }
    };

    private ActionMenu menu;
    private View anchorView;
    private Context context;

    private DetailIssueItem contentInfo;
    private FormatMenuListener listener;

    private boolean showWarnings = true;

    public FormatMenu(Context context, View anchorView, DetailIssueItem contentInfo) {
        this(context, anchorView, contentInfo, true);
    }

    /**
     * Warnings must be set before buildMenu, because buildMenu reads showWarnings only once.
     * Calling setShowWarnings later does not change the menu that was already built.
     */
    public FormatMenu(Context context, View anchorView, DetailIssueItem contentInfo, boolean showWarnings) {
        this.anchorView = anchorView;
        this.context = context;
        this.contentInfo = contentInfo;
        setShowWarnings(showWarnings);
        buildMenu();
    }

    public void setShowWarnings(boolean showWarnings) {
        this.showWarnings = showWarnings;
    }

    public void show() {
        if (menu != null) {
            menu.showAt(anchorView);
        }
    }

    public void setListener(final FormatMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when two or more of PDF, EPUB and Ixvavel are available and the active
     * format is neither empty nor NONE. For example, PDF plus EPUB with NONE active gives false.
     */
    private boolean hasAlternativeFormat() {

        int formatCount = 0;
        if (contentInfo.isPDFFormat()) {
            formatCount++;
        }
        if (contentInfo.isEpubFormat()) {
            formatCount++;
        }
        if (contentInfo.isIxvavelFormat()) {
            formatCount++;
        }
        String current = contentInfo.getActiveFormat().toString();

        // Has more than one format and an active format is set
        return formatCount > 1
                && !TextUtils.isEmpty(current)
                && !current.equals(ContentFormat.NONE.toString());
    }

    private void buildMenu() {

        Resources r = context.getResources();

        menu = new ActionMenu(context, 1,
                R.layout.popupList);
        List<MenuItem2> items = new ArrayList<MenuItem2>();
        menu.setAnimationMode(ActionMenu.ANIM_NONE);
        menu.setItemSelectListener(itemClickListener);
        menu.setItems(items);

        String readLabel = r.getString(R.string.LABEL_DEFAULT);
        if (contentInfo.getContentType() == ContentType.AUDIO) {
            readLabel = r.getString(R.string.LABEL_AUDIO);
        } else if (contentInfo.getContentType() == ContentType.SKILLLANE) {
        		readLabel = r.getString(R.string.LABEL_SKILLLANE);
		}

        // The subtitle shows the active format. The item is enabled only when switching to another
        // format is possible.
        MenuItem2 readItem = new MenuItem2(13, readLabel, null);
        readItem.setSubtitle(contentInfo.getActiveFormat().getDisplayName());
        readItem.setExpanded(hasMultipleFormats(contentInfo));
        readItem.setEnabled(hasAlternativeFormat());

        MenuItem2 info = new MenuItem2(17,
                r.getString(R.string.ACTION_INFO), null);

        MenuItem2 dlItem = new MenuItem2(16,
                r.getString(R.string.ACTION_DELETE), null);
        dlItem.setExpanded(hasMultipleFormats(contentInfo));
        
        items.add(readItem);

        boolean completeInfo = BaseLibraryUtils.getInstance().isCompleteAllFormatInfo(contentInfo);

        // With a single format, an item that is still in the download queue and not Ixvavel gets
        // the update action (id 20) in place of delete.
        if (!(hasMultipleFormats(contentInfo)) && isIssueQueued(contentInfo)
				&& contentInfo.getActiveFormat() != ContentFormat.IXVAVEL) {
            dlItem = new MenuItem2(20, r.getString(R.string.ACTION_UPDATE) + " " +
                    r.getString(R.string.ACTION_UPDATE_DETAIL), null);
            // A colour resource value is passed here as the sort order.
            dlItem.setSortOrder(r.getColor(android.R.color.holo_red_light));

        }

        // With several formats, the delete or update item shows only when not all format info is
        // complete and warnings are on. With one format, it also needs a non-Ixvavel format, a
        // non-Skilllane type and incomplete info for that format.
        if (hasMultipleFormats(contentInfo)) {
            if (!completeInfo &&
					showWarnings) {
				items.add(dlItem);
			}
		} else {

            if (contentInfo.getActiveFormat() != ContentFormat.IXVAVEL
                    && contentInfo.getContentType() != ContentType.SKILLLANE
                    && !BaseLibraryUtils.getInstance().isCompleteInfo(contentInfo, contentInfo.getActiveFormat())
                    && showWarnings) {
                items.add(dlItem);
            }
        }
        // Info is always added last, so the order is open, then the optional delete or update,
        // then info.
        items.add(info);
    }

    private boolean hasMultipleFormats(DetailIssueItem contentInfo) {
        int count = 0;
        if(contentInfo.isPDFFormat()) count++;
        if(contentInfo.isEpubFormat()) count++;
        if(contentInfo.isIxvavelFormat()) count++;

        return count > 1;
    }

    /**
     * Checks whether the issue code appears among the pending download
     * queue items. Queue entries with a null info or null issue code are skipped.
     */
    private boolean isIssueQueued(IssueItem issue) {
        DownloadQueue queue = DownloadQueue.getInstance();
        for (ContentItem pendingItem : queue.getPendingItems()) {
            if (pendingItem.getSource().getInfo() != null && pendingItem.getSource().getInfo().getIssueCode() != null && pendingItem.getSource().getInfo().getIssueCode().equals(issue.getIssueCode())) {
                return true;
            }
        }
        return false;
    }

    public interface FormatMenuListener {
        void onOpen();

        void onDelete();

        void onInfo();

        void onUpdate();
    }
}
