/*
 * Sync action that records the latest reading point of a lane as section and position, added to
 * the inherited isbn. The constructor tags it with ACTION_SAVE_RECENT_POSITION.
 */
package com.ixvavel.gapp.model.action;

import com.google.gson.annotations.SerializedName;

public class SaveRecentPositionAction extends IsbnAction {
    @SerializedName("section")
    protected String section;

    @SerializedName("position")
    protected int position;

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public SaveRecentPositionAction() {
        action = SyncAction.ACTION_SAVE_RECENT_POSITION;
    }
}
