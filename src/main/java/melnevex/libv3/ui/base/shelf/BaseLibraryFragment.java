package melnevex.libv3.ui.base.shelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ui.list.item.ListItem;
import melnevex.lib.ui.list.item.TypedItem;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;

/**
 * Base of the library tab (LibraryShelfFragment): the library shelf whose collections are shelves,
 * the "all" shelf, one shelf per content type and the reader's own shelves, with the library's
 * rows split by type, their groups, and the load, sync and shelf state the library tab keeps.
 */
public abstract class BaseLibraryFragment extends LibraryShelfBase {

    protected String ALL_ITEM_TYPE = "All";
    protected String bookShelf;
    protected String magazineShelf;
    protected String newspaperShelf;
    protected String audioShelf;
    protected String writerShelf;
    protected String disneyShelf;
    protected String skilllaneShelf;
    protected List<String> defaultShelves = new ArrayList<>();
    protected String actionRemove;
    protected String actionMove;
    protected String actionCopy;
    /** The format chooser's mode when an item is opened from the shelf. */
    protected int openMode;

    protected boolean firstLoad = true;
    protected boolean syncing;
    protected MessageDialogHelper progressDialog;
    protected com.arasthel.asyncjob.AsyncJob loadJob;
    protected List<UserLibraryInfo> libraryInfos = new ArrayList<>();
    protected List<UserLibraryInfo> sortedLibraryInfos = new ArrayList<>();
    /** The items of the "all" shelf, built from sortedLibraryInfos. */
    protected List<TypedItem> allItems = new ArrayList<>();
    protected List<TypedItem> bookItems = new ArrayList<>();
    protected List<TypedItem> magazineItems = new ArrayList<>();
    protected List<TypedItem> newspaperItems = new ArrayList<>();
    protected List<TypedItem> audioItems = new ArrayList<>();
    protected List<TypedItem> writerItems = new ArrayList<>();
    protected List<TypedItem> disneyItems = new ArrayList<>();
    protected List<TypedItem> skilllaneItems = new ArrayList<>();
    protected Map<String, UserLibraryGroupItemInfo> groupInfos = new HashMap<>();
    protected Map<String, List<TypedItem>> groupItems = new HashMap<>();

    /** Whether the library was fetched and loaded; cleared, the next refresh fetches it from the service again. */
    private boolean libraryLoaded;
    private boolean syncFinished;

    public BaseLibraryFragment() {
    }

    public BaseLibraryFragment(Activity activity) {
        super(activity);
    }

    // ---- what the library tab asks of its subclass

    public abstract boolean isSelectable(Object item);

    public abstract String getSubtitle(Object item);

    public abstract int getBadgeResource(Object item);

    public abstract boolean isGreyedOut(Object item);

    public abstract boolean isSkilllane(Object item);

    /** Reads the library rows again (in the background) and shows them. */
    public abstract void reloadLibrary();

    /** Syncs with the service where it can, then loads the shelves. */
    public abstract void refreshShelves();

    public abstract View createEmptyView(String selection);

    public abstract boolean isItemInShelf(TypedItem item, String shelfName);

    public abstract List<String> getShelves();

    public abstract List<String> getCustomShelves();

    public abstract boolean supportsShelves();

    public abstract boolean onActionSelected(String action, List<ListItem<TypedItem>> items);

    public abstract boolean isAutoDownloadEnabled();

    @Override
    public abstract List<String> getActions();

    public abstract void onShelfChanged(ShelfAction action, String oldName, String newName);

    public abstract boolean isCustomShelfEnabled();

    public abstract void openDetail(int position, ListItem<TypedItem> item);

    public abstract int getHeaderHeight();

    public abstract int getLastSortIndex();

    /** The app went online (true) or offline. */
    public abstract void onModeChanged(boolean isOnline);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALL_ITEM_TYPE = getString(R.string.all_tab_label);
        bookShelf = getString(R.string.book);
        magazineShelf = getString(R.string.magazine);
        newspaperShelf = getString(R.string.newspaper);
        audioShelf = getString(R.string.audio_book);
        writerShelf = getString(R.string.series_group_label);
        disneyShelf = getString(R.string.disney);
        skilllaneShelf = getString(R.string.skilllane);
        actionRemove = getString(R.string.remove_action);
        actionMove = getString(R.string.move_action);
        actionCopy = getString(R.string.copy_action);
        if (defaultShelves.isEmpty()) {
            defaultShelves.add(ALL_ITEM_TYPE);
        }
    }

    // ---- the shelf's hooks under the library tab's names

    @Override
    public void loadInitialData() {
        refreshShelves();
    }

    @Override
    public int getCount() {
        return allItems.size();
    }

    @Override
    public View createHeaderView(String layoutType) {
        return createEmptyView(layoutType);
    }

    @Override
    public boolean canSelectItem(TypedItem item) {
        return isSelectable(item);
    }

    @Override
    public boolean isLoading() {
        return !libraryLoaded;
    }

    @Override
    public boolean isEditMode() {
        return getSelectionMode() != SelectionMode.SINGLE;
    }

    @Override
    public boolean hasItems() {
        return !allItems.isEmpty();
    }

    @Override
    public void applyFilter(CollectionAction collectionAction, String key, String value) {
    }

    @Override
    public boolean onMenuAction(String action, List<ListItem<TypedItem>> items) {
        return onActionSelected(action, items);
    }

    @Override
    public List<String> getMenuActions() {
        return getActions();
    }

    @Override
    public List<String> getCollectionNames() {
        return getShelves();
    }

    @Override
    public List<String> getExtraCollectionNames() {
        return getCustomShelves();
    }

    @Override
    public boolean isItemVisible(TypedItem item, String collection) {
        return isItemInShelf(item, collection);
    }

    @Override
    public void refreshContent(boolean render) {
        reloadLibrary();
    }

    @Override
    public boolean isItemDisabled(TypedItem item) {
        return isGreyedOut(item);
    }

    @Override
    public int getItemIndicatorRes(TypedItem item) {
        return getBadgeResource(item);
    }

    @Override
    public void openItemPage(int position, ListItem<TypedItem> item) {
        openDetail(position, item);
    }

    @Override
    public int getSavedSortIndex() {
        return getLastSortIndex();
    }

    /** After sign-out: the library counts as not loaded, and the next load is a first load. */
    @Override
    public void onReset() {
        libraryInfos.clear();
        sortedLibraryInfos.clear();
        allItems.clear();
        defaultShelves = new ArrayList<>();
        defaultShelves.add(ALL_ITEM_TYPE);
        firstLoad = true;
        libraryLoaded = false;
    }

    /** A signed-in user opened a screen: a library not loaded yet is synced and loaded now. */
    public void checkAccountSync(String screen) {
        if (!libraryLoaded) {
            refreshShelves();
        }
    }

    @Override
    protected boolean isSpecialCollection(String collection) {
        return isDefaultShelf(collection);
    }

    // ---- rows and items

    /** Clears the items, groups and type shelves before the rows are read again. */
    @Override
    protected void prepareLoad() {
        super.prepareLoad();
        resetDisplayItems();
        bookItems.clear();
        magazineItems.clear();
        newspaperItems.clear();
        audioItems.clear();
        writerItems.clear();
        disneyItems.clear();
        skilllaneItems.clear();
        groupInfos.clear();
        groupItems.clear();
    }

    /** Splits the rows into the type shelves, lists the shelves that have items and loads the groups. */
    protected void splitByType(List<UserLibraryInfo> infos) {
        List<String> groupNames = new ArrayList<>();
        for (UserLibraryInfo info : infos) {
            TypedItem item = toTypedItem(info);
            if (info.isBookType()) {
                bookItems.add(item);
            } else if (info.isMagazineType()) {
                magazineItems.add(item);
            } else if (info.isNewsPaperType()) {
                newspaperItems.add(item);
            } else if (info.isWriterBookType()) {
                writerItems.add(item);
            } else if (info.isAudioType()) {
                audioItems.add(item);
            } else if (info.isDisney()) {
                disneyItems.add(item);
            } else if (info.isSkilllane()) {
                skilllaneItems.add(item);
            }
            if (info.canHaveGroup() && info.getGroupName() != null && !groupNames.contains(info.getGroupName())) {
                groupNames.add(info.getGroupName());
            }
        }
        List<String> shelves = new ArrayList<>();
        shelves.add(ALL_ITEM_TYPE);
        addShelf(shelves, bookShelf, bookItems);
        addShelf(shelves, magazineShelf, magazineItems);
        addShelf(shelves, newspaperShelf, newspaperItems);
        addShelf(shelves, audioShelf, audioItems);
        addShelf(shelves, writerShelf, writerItems);
        addShelf(shelves, disneyShelf, disneyItems);
        addShelf(shelves, skilllaneShelf, skilllaneItems);
        defaultShelves = shelves;
        if (!groupNames.isEmpty()) {
            loadGroups(groupNames);
        }
    }

    private static void addShelf(List<String> shelves, String shelf, List<TypedItem> items) {
        if (!items.isEmpty()) {
            shelves.add(shelf);
        }
    }

    /** The "all" shelf's items, in the rows' order. */
    protected void buildDisplayItems(List<UserLibraryInfo> infos) {
        for (UserLibraryInfo info : infos) {
            allItems.add(toTypedItem(info));
        }
    }

    protected void resetDisplayItems() {
        allItems.clear();
    }

    /** Shows the items on the current shelf. */
    public void showItems(List<TypedItem> items) {
        replaceItems(items);
    }

    protected void showEmptyView() {
        replaceItems(new ArrayList<TypedItem>());
    }

    /**
     * Whether the row's group has an item on the current shelf; on a default shelf, whether the
     * group was loaded at all.
     */
    protected boolean isGroupMatched(UserLibraryInfo info) {
        UserLibraryGroupItemInfo group = groupInfos.get(info.getGroupName());
        if (group == null) {
            return false;
        }
        if (isDefaultShelf(getCurrentCollection())) {
            return true;
        }
        for (UserLibraryInfo member : group.getUserLibraryInfos()) {
            for (UserMatchingLibraryInfo matchingInfo : getMatchingInfos()) {
                if (member.getIssueCode() != null && member.getIssueCode().equals(matchingInfo.getIssueCode())
                        && getCurrentCollection().equals(matchingInfo.getShelfName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the item's active format has been downloaded completely. */
    public boolean isDownloaded(TypedItem item) {
        if (!(item.getItem() instanceof UserLibraryInfo)) {
            return false;
        }
        UserLibraryInfo info = (UserLibraryInfo) item.getItem();
        return info.getIssueCode() != null
                && SharedPreferenceUtils.isDownloadComplete(getActivity(), info.getIssueCode(), info.getActiveFormat());
    }

    // ---- shelves

    protected String getBookShelfTitle() {
        return bookShelf;
    }

    protected boolean isDefaultShelf(String shelfName) {
        return shelfName == null || defaultShelves.contains(shelfName);
    }

    protected boolean hasShelf(String shelfName) {
        return getShelves().contains(shelfName);
    }

    /** Another shelf shows those of the library's items that are on it. */
    @Override
    public void switchCollection(String title) {
        setCurrentCollection(title);
        showItems(allItems);
    }

    /** The shelf picker also lets the reader make a shelf of their own, and rename the current one. */
    @Override
    protected void showCollectionPicker() {
        if (!supportsShelves() || !isCustomShelfEnabled()) {
            super.showCollectionPicker();
            return;
        }
        final List<String> shelves = getShelves();
        List<String> rows = new ArrayList<>(shelves);
        rows.add(getString(R.string.new_shelf));
        if (!isDefaultShelf(getCurrentCollection())) {
            rows.add(getString(R.string.rename_shelf));
        }
        new AlertDialog.Builder(getActivity()).setItems(rows.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which < shelves.size()) {
                    switchCollection(shelves.get(which));
                } else {
                    askShelfName(which == shelves.size() ? null : getCurrentCollection());
                }
            }
        }).show();
    }

    /** Asks for a shelf's name: a new shelf's (oldName null), or the one that renames oldName. */
    private void askShelfName(final String oldName) {
        final EditText input = new EditText(getActivity());
        input.setText(oldName);
        new AlertDialog.Builder(getActivity())
                .setTitle(oldName == null ? R.string.new_shelf : R.string.rename_shelf)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        if (!name.isEmpty()) {
                            onShelfChanged(oldName == null ? ShelfAction.ADD : ShelfAction.RENAME, oldName, name);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // ---- opening

    protected void openItem(View view, ListItem<TypedItem> item, int position, int mode) {
        bindItem(view, item, position, containerView);
    }

    protected void openCourse(ListItem<TypedItem> item) {
        bindItem(null, item, 0, containerView);
    }

    // ---- load and sync state

    protected void setLibraryLoaded(boolean loaded) {
        libraryLoaded = loaded;
    }

    protected boolean hasLoadedLibrary() {
        return libraryLoaded;
    }

    /** The same flag, as the fetch from the service sets and clears it. */
    protected void setCollectionLoaded(boolean loaded) {
        libraryLoaded = loaded;
    }

    protected void setSyncFinished(boolean finished) {
        syncFinished = finished;
    }
}
