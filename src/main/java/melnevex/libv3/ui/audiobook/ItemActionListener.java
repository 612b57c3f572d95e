/*
 * Callbacks an item view uses to hand a user's actions on an audio book to its owner;
 * AudioItemView calls most of them from its popup menu. onToggleFavorite, onRemove and onCopyLink
 * have empty default bodies, so implementers may leave them out.
 */
package melnevex.libv3.ui.audiobook;

import android.view.View;

import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ui.custom.menu.ActionMenu;

public interface ItemActionListener {

    public void onLinkOpened(String linkUrl, String sourceUrl);

    /**
     * Called when the chosen collection entry carries the signed-out label.
     */
    public void onSelectCollection(String itemId, ActionMenu menu);

    /**
     * position is the value last passed to the item view's setPosition.
     */
    public void onSelectCollectionWithPosition(String itemId, ActionMenu menu, int position);

    public void onItemClicked(AudioBookInfo book);

    public void onItemSourceClicked(AudioBookInfo book, String sourceUrl);

    public void onReplaceItem(AudioBookInfo book, String finalUrl, AudioBookInfo newBook, int newPosition);

    /**
     * target is the item view whose menu button was tapped.
     */
    public void onItemMenuClicked(AudioBookInfo book, View target);

    /**
     * Called each time the menu opens outside the collection screen, before it is shown.
     */
    public void onAddToCollection(String url, ActionMenu menu);

    public default void onToggleFavorite(AudioBookInfo book) {
    }

    /**
     * source is the author name captured when the item was bound.
     */
    public void onSelectSource(AudioBookInfo book, String source);

    public default void onRemove(AudioBookInfo book) {
    }

    public void onDownload(AudioBookInfo book);

    public void onShare(AudioBookInfo book);

    public void onAddToPlaylist(AudioBookInfo book);

    public default void onCopyLink(AudioBookInfo book) {
    }

    public void onReport(AudioBookInfo book);

    public void onRemoveDownload(AudioBookInfo book);
}
