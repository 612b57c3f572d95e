/*
 * Sync action that the constructor tags with ACTION_ADD_COLLECTION_ITEM; it uses the inherited
 * collection id and isbn.
 */
package com.ixvavel.gapp.model.action;

public class AddCollectionItemAction extends CollectionAction {
    public AddCollectionItemAction() {
        action = SyncAction.ACTION_ADD_COLLECTION_ITEM;
    }
}
