/*
 * Sync action that the constructor tags with ACTION_REMOVE_BOOKMARK, located by the inherited
 * isbn, section and position.
 */
package com.ixvavel.gapp.model.action;

public class RemoveBookmarkAction extends BookmarkAction {
    public RemoveBookmarkAction() {
        action = SyncAction.ACTION_REMOVE_BOOKMARK;
    }
}
