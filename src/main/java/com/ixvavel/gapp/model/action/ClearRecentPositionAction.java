/*
 * Sync action that the constructor tags with ACTION_CLEAR_RECENT_POSITION, identified only by the
 * inherited isbn.
 */
package com.ixvavel.gapp.model.action;

public class ClearRecentPositionAction extends IsbnAction {
    public ClearRecentPositionAction() {
        action = SyncAction.ACTION_CLEAR_RECENT_POSITION;
    }
}
