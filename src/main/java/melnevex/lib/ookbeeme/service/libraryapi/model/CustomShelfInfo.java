/*
 * Local ORMLite row for an item placed on a named custom shelf, with an int status code mapped to
 * the Status enum. createOrUpdateToDatabase and deleteFromDatabase each build a ShelfManager from
 * the given context and display name and work through its custom shelf DAO.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import melnevex.lib.ookbeeme.cache.ShelfManager;

@DatabaseTable(tableName = "CustomShelf")
public class CustomShelfInfo implements Serializable, Comparable<CustomShelfInfo> {

    /**
     * These constants match the field names, which ORMLite uses as column names when none is
     * given, so they can be passed to query builders.
     */
    public static final String SHELF_NAME = "shelfName";
    public static final String ISSUE_CODE = "issueCode";
    public static final String STATUS     = "status";
    public static final String TIME_STAMP = "timeStamp";
    public static final int NONE_TYPE    = -1;

    /**
     * Each constant carries the int written to the status column, so changing a value changes how
     * stored rows read back.
     */
    public enum Status {
        Normal(0), MustAddToServer(1), MustDeleteToServer(2);

        Status(int value) {
            this.mValue = value;
        }
        private int mValue = 0;
        public int getValue() {
            return mValue;
        }
    }

    /**
     * allowGeneratedIdInsert lets an object whose id is already set be inserted with that id
     * rather than a generated one.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int id;

    @DatabaseField
    private int itemType;

    @DatabaseField
    private String issueCode;

    @DatabaseField
    private String timeStamp;

    @DatabaseField
    private int status;

    @DatabaseField
    private String shelfName;

    @DatabaseField
    private String oldShelfName;

    public CustomShelfInfo() {
    }

    /**
     * The name is trimmed before storing, so " Favorites " is saved as "Favorites", and a null
     * name or status throws NullPointerException; setShelfName, by contrast, stores its argument
     * untrimmed.
     */
    public CustomShelfInfo(int type, String code, String timestamp, Status status, String name) {
        this.itemType = type;
        this.issueCode = code;
        this.timeStamp = timestamp;
        this.status = status.getValue();
        this.shelfName = name.trim();
        this.id = getId();
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public void setIssueCode(String issueCode) {
        this.issueCode = issueCode;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String syncTimeStar) {
        this.timeStamp = syncTimeStar;
    }

    /**
     * Only codes 1 and 2 map to their own constants; a stored code such as 7 reads back as Normal.
     */
    public Status getStatus() {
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

    public void setStatus(Status status) {
        this.status = status.getValue();
    }

    public String getShelfName() {
        return shelfName;
    }

    public void setShelfName(String shelfName) {
        this.shelfName = shelfName;
    }

    public String getOldShelfName() {
        return oldShelfName;
    }

    public void setOldShelfName(String oldShelfName) {
        this.oldShelfName = oldShelfName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * ORMLite's createOrUpdate updates the row with this id if it exists and inserts otherwise.
     * The method returns true when either happened and false when any exception is thrown.
     */
    public boolean createOrUpdateToDatabase(Context context, String displayName) {
        ShelfManager shelfManager = ShelfManager.create(context, displayName);
        shelfManager.findShelfIssue(getIssueCode(), getShelfName());
        try {
            Dao.CreateOrUpdateStatus createStatus = shelfManager.getDatabaseHelper().getCustomShelfDao().createOrUpdate(this);
            return (createStatus.isCreated() || createStatus.isUpdated());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * ORMLite deletes by id, and the method succeeds only when exactly one row was removed; zero
     * matches or any exception give false.
     */
    public boolean deleteFromDatabase(Context context, String displayName) {
        ShelfManager shelfManager = ShelfManager.create(context, displayName);
        int deleteCount;
        try {
            deleteCount = shelfManager.getDatabaseHelper()
                    .getCustomShelfDao()
                    .delete(this);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return deleteCount == 1;
    }

    @Override
    public int compareTo(CustomShelfInfo customShelfInfo) {
        return 0;
    }
}
