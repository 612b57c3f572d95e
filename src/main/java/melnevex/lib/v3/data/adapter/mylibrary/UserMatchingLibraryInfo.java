/*
 * Stores, through ORMLite, one link between an issue and a named shelf, plus a status saying
 * whether that link must still be sent to or removed from the server. Objects are built from a
 * server collection item or from raw values, then saved or deleted in the per-user database that
 * OrmUserLibraryDatabaseManager gives for a context and client user ID.
 */
package melnevex.lib.v3.data.adapter.mylibrary;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryInfo;

/**
 * Serializable lets instances be passed between components as extras; every annotated field
 * becomes a column of this table.
 */
@DatabaseTable(tableName = "UserMatchingLibraryInfo")
public class UserMatchingLibraryInfo  implements Serializable , Comparable<UserMatchingLibraryInfo>{

    /**
     * Zero means not yet saved; ORMLite fills in the generated key on insert, and
     * allowGeneratedIdInsert lets a known id be written so a save can target an existing row.
     */
    @DatabaseField(allowGeneratedIdInsert = true , generatedId = true)
    private int id;

    @DatabaseField
    private String itemType;

    @DatabaseField
    private String issueCode;

    @DatabaseField
    private String timeStamp;

    @DatabaseField
    private String shelfName;

    @DatabaseField
    private String oldShelfName;

    /**
     * Kept as the int value of Status so it can be stored as a column; getStatus maps it back.
     */
    @DatabaseField
    private int status;

    public UserMatchingLibraryInfo() {
    }

    /**
     * The collection item's key becomes the issue code and its collection name the shelf name; the
     * shelf name is stored untrimmed here.
     */
    public UserMatchingLibraryInfo(CollectionLibraryInfo collectionLibraryInfo , UserMatchingLibraryInfo.Status status) {
        itemType = collectionLibraryInfo.getItemType();
        issueCode = collectionLibraryInfo.getKey();
        timeStamp = collectionLibraryInfo.getSyncTimeStamp();
        this.status = status.getValue();
        shelfName = collectionLibraryInfo.getCollectionName();
        id =  getId();
    }

    /**
     * The shelf name is trimmed, so it must not be null, and " Fav " is stored as "Fav".
     */
    public UserMatchingLibraryInfo(String itemType, String issueCode, String timeStamp, Status status, String shelfName) {
        this.itemType = itemType;
        this.issueCode = issueCode;
        this.timeStamp = timeStamp;
        this.status = status.getValue();
        this.shelfName = shelfName.trim();
        id =  getId();
    }

    public String getItemType() {
        return itemType;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Any stored value other than 0, 1 or 2 reads back as Normal, so a bad column value never
     * surfaces as a missing status.
     */
    public UserMatchingLibraryInfo.Status getStatus() {
        if (status == Status.MustAddToServer.getValue()) {
            return Status.MustAddToServer;
        } else if (status == Status.MustDeleteToServer.getValue()) {
            return Status.MustDeleteToServer;
        } else if (status == Status.Normal.getValue()) {
            return Status.Normal;
        } else {
            return Status.Normal;
        }
    }

    public String getShelfName() {
        return shelfName;
    }

    public int getId() {
        return id;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setIssueCode(String issueCode) {
        this.issueCode = issueCode;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setStatus(UserMatchingLibraryInfo.Status status) {
        this.status = status.getValue();
    }

    public void setShelfName(String shelfName) {
        this.shelfName = shelfName;
    }

    public void setOldShelfName(String oldShelfName) {
        this.oldShelfName = oldShelfName;
    }

    public String getOldShelfName() {
        return oldShelfName;
    }

    /**
     * Looks up an existing row by issue code and shelf name before saving, so the same issue on
     * the same shelf maps to one row.
     */
    public boolean createOrUpdateToDatabase(Context context,  String clientUserID) {
        OrmUserLibraryDatabaseManager ormDatabaseManager = OrmUserLibraryDatabaseManager.getInstance(context , clientUserID);
        UserMatchingLibraryInfo matchingLibraryInfo = ormDatabaseManager.getMatchingLibraryInfo(getIssueCode(),
                getShelfName());
        // An unsaved object (id 0) takes the id of the matching row, so createOrUpdate updates
        // that row instead of inserting a duplicate; an object that already has an id keeps it.
        if (matchingLibraryInfo != null && id == 0 && issueCode != null) {
            id = matchingLibraryInfo.getId();
        }

        try {
            // createOrUpdate matches on id: a known id updates the row, otherwise a new row is
            // inserted. Any exception is printed and reported as false.
            Dao.CreateOrUpdateStatus createOrUpdateStatus = ormDatabaseManager.getHelper().getUserLibraryMatchingInfoDao().createOrUpdate(this);
            if (createOrUpdateStatus.isCreated() || createOrUpdateStatus.isUpdated()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * ORMLite deletes by id, so this object must carry the id of a saved row; for an unsaved
     * object with id 0 no row matches and the result is false.
     */
    public boolean deleteFromDatabase(Context context, String clientUserID) {
        OrmUserLibraryDatabaseManager ormDatabaseManager = OrmUserLibraryDatabaseManager.getInstance(context, clientUserID);
        try {
            int deleteId = ormDatabaseManager.getHelper().getUserLibraryMatchingInfoDao().delete(this);
            // delete returns the number of rows removed, and only exactly one counts as success.
            if (deleteId == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int compareTo(UserMatchingLibraryInfo userMatchingLibraryInfo) {
        return 0;
    }

    /**
     * The int values are what the status column holds, so changing them would misread rows already
     * stored.
     */
    public enum Status {
        Normal(0),
        MustAddToServer(1),
        MustDeleteToServer(2);

        private int mValue;

        Status(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

}
