/*
 * Sync action for adding a bookmark. The constructor sets its action to ACTION_ADD_BOOKMARK, and
 * it carries the bookmarked text on top of the inherited location.
 */
package com.ixvavel.gapp.model.action;

import com.google.gson.annotations.SerializedName;

public class AddBookmarkAction extends BookmarkAction {
    @SerializedName("text")
    protected String text;

    public AddBookmarkAction() {
        action = SyncAction.ACTION_ADD_BOOKMARK;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
