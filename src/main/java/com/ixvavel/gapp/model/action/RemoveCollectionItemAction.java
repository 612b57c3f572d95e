/*
 * Sync action that the constructor tags with ACTION_REMOVE_COLLECTION_ITEM, using the inherited
 * collection id and isbn.
 */
package com.ixvavel.gapp.model.action;

public class RemoveCollectionItemAction extends CollectionAction {
    public RemoveCollectionItemAction() {
        action = SyncAction.ACTION_REMOVE_COLLECTION_ITEM;
    }
}
