/*
 * Contract between a list screen and whatever supplies its items. It covers adding, inserting,
 * replacing and removing entries, installing an ItemChooser for ordering, filtering by a
 * BaseCollectionFragment.CollectionAction with a key and value, binding a row view for a position,
 * and per-item queries for selection, download, favorite and lock state, image and cover URLs and
 * titles.
 */
package melnevex.lib.ui.list;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.Key;

import java.util.List;

import melnevex.lib.ui.list.item.ListItem;

public interface ListDataSource<T> {

    void addItem(ListItem<T> item);

    void insertItem(int position, ListItem<T> item);

    void setItemAt(int position, ListItem<T> item);

    /**
     * Takes the wrapped value T, while the add, insert and set methods take ListItem wrappers.
     */
    boolean removeItem(T item);

    void setItemSorter(ItemChooser<ListItem<T>> sorter);

    List<String> getTitles();

    List<String> getCategories();

    List<String> getTags();

    void applyFilter(BaseCollectionFragment.CollectionAction action, String key, String value);

    boolean matchesQuery(T item, String text);

    void attachItemAnimator(RecyclerView recyclerView, RecyclerView.ItemAnimator itemAnimator);

    boolean isLoading();

    boolean hasItems();

    void bindItemView(View v, int position, ListItem<T> widgetItem);

    boolean containsItem(T item);

    View getViewByName(String name);

    int indexOfItem(T item);

    int getCount();

    boolean isSelected(T item);

    boolean isEditMode();

    int getSelectedCount();

    boolean isDownloaded(T item);

    boolean isFavorite(T item);

    boolean isLocked(T item);

    /**
     * Key is Glide's cache key type; implementations may return null.
     */
    @Nullable
    Key getCacheKey(T item);

    List<T> getRelated(T item);

    String getImageUrl(T item);

    String getTitle(T item);

    String getAuthor2(T item);

    String getCoverUrl2(T item);

    boolean isDuplicateTitle(String title, List<ListItem<T>> items);
}
