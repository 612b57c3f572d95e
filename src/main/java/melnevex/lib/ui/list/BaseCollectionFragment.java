package melnevex.lib.ui.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.SpiceManager;

import java.util.List;

import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.ui.list.item.ListItem;
import melnevex.lib.ui.list.item.TypedItem;

/**
 * A screen of collected items (a shelf, a library list): the items, the collection (shelf) shown,
 * the layouts it can switch between, sorting, and selecting items one, many, or to restore.
 * BaseSelectableListFragment does the work; shelves build on it.
 */
public abstract class BaseCollectionFragment<T> extends AnalyticsFragment {

    /** How taps on items select them. */
    public enum SelectionMode {
        SINGLE,
        MULTIPLE,
        RESTORE
    }

    /** A change made to the reader's own shelves. */
    public enum ShelfAction {
        ADD,
        DELETE,
        RENAME
    }

    /** What a filter choice narrows the items by. */
    public enum CollectionAction {
        COLLECTION,
        CATEGORY,
        TAG
    }

    public BaseCollectionFragment() {
    }

    public BaseCollectionFragment(Activity activity) {
    }

    public abstract List<ItemChooser<ListItem<T>>> getSortOptions();

    public abstract void loadExtras();

    public abstract void onCollectionChanged();

    public abstract void refreshCollectionList();

    protected abstract RecyclerView.Adapter getAdapter();

    protected abstract SpiceManager getSpiceManager();

    protected abstract boolean isEmptyShown();

    protected abstract void setEmptyShown(boolean isEmptyShown);

    protected abstract void forceRelayout();

    protected abstract void removePendingItem(TypedItem item);

    public abstract List<ListItem<T>> getCollectionItems();

    public abstract List<ListItem<T>> getDisplayedItems();

    public abstract ListDataSource<T> getDataSource();

    public abstract void setDataSource(ListDataSource<T> dataSource);

    public abstract void resetDataSource();

    public abstract SelectionMode getSelectionMode();

    public abstract void setSelectionMode(SelectionMode selectionMode);

    public abstract SelectionMode toggleSelectionMode();

    public abstract String getCurrentCollection();

    public abstract void setCurrentCollection(String title);

    public abstract void switchCollection(String title);

    public abstract View getRootView();

    public abstract boolean consumeBackPress();

    public abstract void navigateBack();

    public abstract int getNavigationDepth();

    public abstract boolean isClickable();

    public abstract void setClickable(boolean clickable);

    public abstract boolean isCollectionArrowEnabled();

    public abstract void setCollectionArrowEnabled(boolean enableArrow);

    public abstract boolean isGridEnabled();

    public abstract void setGridEnabled(boolean enabled);

    public abstract boolean isListEnabled();

    public abstract void setListEnabled(boolean enabled);

    public abstract boolean isShowLayoutToggle();

    public abstract void setShowLayoutToggle(boolean enableToggle);

    public abstract boolean isShowSortLayout();

    public abstract void setShowSortLayout(boolean enableSort);

    public abstract boolean isShowTitle();

    public abstract void setShowTitle(boolean show);

    public abstract int getSortIndex();

    public abstract void showSortDialog();

    public abstract void showChoiceDialog(String title, DialogInterface.OnClickListener action);

    public abstract void clearSelection();

    public abstract void selectAll();

    public abstract void notifyAdapter();

    public abstract void refreshItem(int position);

    public abstract void refreshItems();

    public abstract void refreshView();

    public abstract void replaceItems(List<T> items);

    public abstract void resetSearch();

    public abstract void scheduleUiUpdate(boolean animate);

    public abstract void setBottomBar(ViewGroup bottomBar);

    public abstract void setCustomTitle(String title);

    public abstract void setLoadingVisible(boolean loading);

    /** The actions that the reader can take on selected items. */
    public abstract List<String> getActions();

    /** Takes one of getActions on the items; true when it was handled. */
    public abstract boolean performAction(String action, List<ListItem<T>> items);

    /** Loads the items again, from the service when forced. */
    public abstract void reloadData(boolean force);

    /** The view that stands for a collection when it has no items. */
    public abstract View findContainer(String collection);

    /** A sort option was chosen; the items are sorted by it next. */
    public abstract void onSortSelected(ItemChooser<ListItem<T>> itemChooser);

    /** Where the action popup opens; no gravity places it at the anchor. */
    public int getPopupGravity() {
        return Gravity.NO_GRAVITY;
    }
}
