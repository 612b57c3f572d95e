/*
 * Keeps a user's custom shelf entries in the local CustomShelfInfo table and records changes still
 * to be sent to a server as a status on each row. MustAddToServer marks a local addition,
 * MustDeleteToServer marks a removal, and Normal marks a row with no pending change. Every
 * operation looks rows up by shelfName, issueCode and status through the DAO of the shared static
 * helper. It then writes them back either through the entity's own createOrUpdateToDatabase or
 * deleteFromDatabase, or through UpdateBuilder batch updates. A row with a null issue code and
 * item type -1 stands for a shelf itself.
 */
package melnevex.lib.ookbeeme.cache;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ScreenUtils;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.CustomShelfInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;

public class ShelfManager {
    /**
     * Static and shared by all instances and by the static getAllShelves; each constructor call
     * replaces it, so the most recently built manager decides which database file is used.
     */
    private static ShelfDatabaseHelper databaseHelper;
    private static ShelfManager instance;
    /**
     * setCurrentUser changes only the id passed to entity writes; the database opened in the
     * constructor stays the same.
     */
    private static String currentUser;

    private Context context;

    public static ShelfManager create(Context context, String userId) {
        instance = new ShelfManager(context, userId);
        return instance;
    }

    /**
     * Opens, or creates, the database file named after userId and makes it the shared helper.
     */
    public ShelfManager(Context context, String userId) {
        this.context = context;
        currentUser = userId;
        databaseHelper = new ShelfDatabaseHelper(context, currentUser);
    }

    public ShelfDatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public void setCurrentUser(String userId) {
        currentUser = userId;
    }

    public String getCurrentUser() {
        return currentUser;
    }


    /**
     * shelf managing functions
     */

    public static List<CustomShelfInfo> getAllShelves() {
        List<CustomShelfInfo> shelfList = new ArrayList<>();
        try {
            shelfList = databaseHelper.getCustomShelfDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return shelfList;
    }


    /**
     * Returns rows of the shelf, leaving out the ignoreStatus rows when it is not null. Returns
     * null, not an empty list, when nothing matched or the query failed. For example, with
     * ignoreStatus MustDeleteToServer, a shelf holding one Normal row and one row marked for
     * deletion yields a one-element list.
     */
    public List<CustomShelfInfo> getShelfIssues(String shelfName, CustomShelfInfo.Status ignoreStatus) {
        List<CustomShelfInfo> shelfIssues = new ArrayList<>();
        try {
            if (ignoreStatus == null)
                shelfIssues.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("shelfName", shelfName).query());
            else
                shelfIssues.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("shelfName", shelfName).and().not().eq("status", ignoreStatus.getValue()).query());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return (shelfIssues.size() > 0 ? shelfIssues : null);
    }

    /**
     * Returns the first matching row, or null. A null issueCode matches any row of the shelf,
     * including its marker row.
     */
    public CustomShelfInfo findShelfIssue(String issueCode, String shelfName) {
        List<CustomShelfInfo> shelfIssue = new ArrayList<>();
        try {
            if (issueCode == null)
                shelfIssue.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("shelfName", shelfName).query());
            else
                shelfIssue.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("shelfName", shelfName).and().eq("issueCode", issueCode).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return (shelfIssue.size() > 0 ? shelfIssue.get(0) : null);
    }

    /**
     * Like findShelfIssue but skips rows with status ignored; ignored must not be null, since its
     * value is read in both branches.
     */
    public CustomShelfInfo findShelfIssueByStatus(String issueCode, String shelfName, CustomShelfInfo.Status ignored) {
        List<CustomShelfInfo> shelfIssue = new ArrayList<>();
        try {
            if (issueCode == null)
                shelfIssue.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("shelfName", shelfName).and().not().eq("status", ignored.getValue()).query());
            else
                shelfIssue.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("shelfName", shelfName).and().eq("issueCode", issueCode).and().not().eq("status", ignored.getValue()).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return (shelfIssue.size() > 0 ? shelfIssue.get(0) : null);
    }

    /**
     * Returns rows for the code across all shelves; gives an empty list when the code is null or
     * the query fails.
     */
    public List<CustomShelfInfo> getIssuesByCode(String issueCode) {
        List<CustomShelfInfo> shelfIssues = new ArrayList<>();
        if (issueCode != null) {
            try {
                shelfIssues.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("issueCode", issueCode).query());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return shelfIssues;
    }

    /**
     * Replaces any existing row for the same code and shelf, whatever its status, with a fresh
     * MustAddToServer row stamped now. Returns true when ORMLite reports a create or update. Any
     * exception, such as a null issue, is caught and gives false.
     */
    public boolean addIssueToShelf(LibraryIssueInfo issue, String shelfName) {
        try {
            CustomShelfInfo duplicateIfAny = findShelfIssue(issue.getIssueCode(), shelfName);
            if (duplicateIfAny != null) {
                duplicateIfAny.deleteFromDatabase(context, currentUser);
            }
            CustomShelfInfo customShelfInfo = new CustomShelfInfo(issue.getMagazineIssueType(), issue.getIssueCode(), ScreenUtils.getCurrentTimeStamp(), CustomShelfInfo.Status.MustAddToServer, shelfName);
            Dao.CreateOrUpdateStatus status = getDatabaseHelper().getCustomShelfDao().createOrUpdate(customShelfInfo);
            return status.isCreated() || status.isUpdated();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With isDuplicateInShelf false, every row for the code in any shelf is marked. Returns true
     * if any row was written.
     */
    public boolean removeIssueFromShelf(String issueCode, String shelfName, boolean isDuplicateInShelf) {
        List<CustomShelfInfo> issueList = new ArrayList<>();
        boolean marked = false;
        if (isDuplicateInShelf)
            issueList.add(findShelfIssue(issueCode, shelfName));
        else
            issueList.addAll(getIssuesByCode(issueCode));

        for (CustomShelfInfo shelfIssue : issueList) {
            if (shelfIssue != null) {
                //update the last timeStamp and mark as deleted on Database
                shelfIssue.setStatus(CustomShelfInfo.Status.MustDeleteToServer);
                shelfIssue.setTimeStamp(ScreenUtils.getCurrentTimeStamp());
                marked |= shelfIssue.createOrUpdateToDatabase(context, "" + UserManager.getInstance().getSession().getAccount().getUserId());
            }
        }
        return marked;
    }

    /**
     * Deletes any row for the code already in newShelf, then handles the first source row that is
     * Normal or MustAddToServer and returns that write's result. Rows with another status are
     * passed over. Returns false when the code is not in oldShelf or no row has either status.
     */
    public boolean moveIssueToShelf(String issueCode, int itemType, String oldShelf, String newShelf) {
        List<CustomShelfInfo> issueList = new ArrayList<>();
        try {
            issueList.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("shelfName", oldShelf).and().eq("issueCode", issueCode).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (CustomShelfInfo shelfIssue : issueList) {
            //check if duplicate already in target
            CustomShelfInfo duplicateChk = findShelfIssue(issueCode, newShelf);
            if (duplicateChk != null) {
                duplicateChk.deleteFromDatabase(context, currentUser);
            }
            //switch current issue status
            if (shelfIssue.getStatus() == CustomShelfInfo.Status.Normal) {
                //switch current to 'delete' and new to 'add'
                UpdateBuilder<CustomShelfInfo, String> updateBuilder = getDatabaseHelper().getCustomShelfDao().updateBuilder();
                try {
                    // The where clause matches only the Normal row, so the old entry stays behind
                    // marked MustDeleteToServer, and a new MustAddToServer row is created in the
                    // target shelf.
                    updateBuilder.where().eq("shelfName", shelfIssue.getShelfName()).and().eq("issueCode", shelfIssue.getIssueCode()).and().eq("status", CustomShelfInfo.Status.Normal.getValue());
                    updateBuilder.updateColumnValue("status", CustomShelfInfo.Status.MustDeleteToServer.getValue());
                    updateBuilder.updateColumnValue("timeStamp", ScreenUtils.getCurrentTimeStamp());
                    updateBuilder.update();
                } catch (SQLException e) {
                    e.printStackTrace();
                    return false;
                }
                CustomShelfInfo newShelfInfo = new CustomShelfInfo(itemType, issueCode, ScreenUtils.getCurrentTimeStamp(), CustomShelfInfo.Status.MustAddToServer, newShelf);
                return newShelfInfo.createOrUpdateToDatabase(context, currentUser);
            } else if (shelfIssue.getStatus() == CustomShelfInfo.Status.MustAddToServer) {
                //update shelf name for this one item
                shelfIssue.setShelfName(newShelf);
                shelfIssue.setTimeStamp(ScreenUtils.getCurrentTimeStamp());
                return shelfIssue.createOrUpdateToDatabase(context, currentUser);
            }
        }
        return false;
    }


    /**
     * Refuses the default shelf names and returns false for them. Otherwise the result is that of
     * writing the shelf's marker row.
     */
    public boolean deleteShelf(String shelfName) {
        if (isDefaultShelf(shelfName)) {
            return false;
        }
        List<CustomShelfInfo> currentShelfIssues = getShelfIssues(shelfName, null);
        if (currentShelfIssues != null) {
            for (CustomShelfInfo shelfIssue : currentShelfIssues) {
                if (shelfIssue.getStatus() == CustomShelfInfo.Status.MustDeleteToServer) {
                    shelfIssue.setStatus(CustomShelfInfo.Status.Normal);
                    //update timestamp as well to the latest time
                    shelfIssue.setTimeStamp(ScreenUtils.getCurrentTimeStamp());
                }
            }
        }
        //insert/update the entry without an issue that stands for the shelf itself
        CustomShelfInfo boxShelf = new CustomShelfInfo(-1, null, ScreenUtils.getCurrentTimeStamp(), CustomShelfInfo.Status.MustAddToServer, shelfName);
        return boxShelf.createOrUpdateToDatabase(context, "" + UserManager.getInstance().getSession().getAccount().getUserId());
    }

    /**
     * Compares without regard to case against the three default names, so "books" gives true; a
     * null name gives false.
     */
    private boolean isDefaultShelf(String newShelf) {
        List<String> defaultShelves = new ArrayList<>();
        defaultShelves.add("Newspapers");
        defaultShelves.add("Books");
        defaultShelves.add("Magazines");
        for (String defShelf : defaultShelves) {
            if (defShelf.equalsIgnoreCase(newShelf)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only the new name is checked against the defaults. Returns false only when the lookup fails;
     * failures of the individual row writes are not reflected in the result.
     */
    public boolean renameShelf(String oldShelf, String newShelf) {
        if (isDefaultShelf(newShelf)) {
            return false;
        }

        List<CustomShelfInfo> shelfIssues = new ArrayList<>();
        String trimmedNewShelf = newShelf.trim();
        try {
            shelfIssues.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder().where().eq("shelfName", oldShelf).query());
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        for (CustomShelfInfo shelfIssue : shelfIssues) {
            // The old name is recorded once, for Normal rows only. After renaming A to B and then
            // B to C, such a row still keeps A as its old name.
            if (shelfIssue.getStatus() == CustomShelfInfo.Status.Normal && shelfIssue.getOldShelfName() == null) {
                //store the old name. But if it is already present then no need to keep updating that.
                shelfIssue.setOldShelfName(oldShelf);
            }
            shelfIssue.setShelfName(trimmedNewShelf);
            shelfIssue.setTimeStamp(ScreenUtils.getCurrentTimeStamp());
            shelfIssue.createOrUpdateToDatabase(context, currentUser);
        }
        return true;
    }

    /**
     * Rows still MustAddToServer are deleted outright, including a marker row written by
     * deleteShelf. All other rows of the shelf are then marked MustDeleteToServer with a new
     * timestamp in one batch update. Returns false if a database call throws.
     */
    public boolean markShelfForDeletion(String oldShelfName) {
        UpdateBuilder<CustomShelfInfo, String> updateBuilder = getDatabaseHelper().getCustomShelfDao().updateBuilder();
        List<CustomShelfInfo> currentShelfIssues = getShelfIssues(oldShelfName, null);
        try {
            if (currentShelfIssues != null) {
                for (CustomShelfInfo shelfIssue : currentShelfIssues) {
                    if (shelfIssue.getStatus() == CustomShelfInfo.Status.MustAddToServer) {
                        //never synced to the server, so it is simply deleted locally
                        shelfIssue.deleteFromDatabase(context, currentUser);
                    }
                }
            }
            updateBuilder.where().eq("shelfName", oldShelfName).and().not().eq("status", CustomShelfInfo.Status.MustAddToServer.getValue());
            updateBuilder.updateColumnValue("status", CustomShelfInfo.Status.MustDeleteToServer.getValue());
            updateBuilder.updateColumnValue("timeStamp", ScreenUtils.getCurrentTimeStamp());
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns every row not marked MustDeleteToServer, marker rows included, sorted by shelf name
     * in ascending order; gives an empty list on failure.
     */
    public List<CustomShelfInfo> getActiveShelfItems() {
        List<CustomShelfInfo> shelfIssues = new ArrayList<>();
        try {
            shelfIssues.addAll(databaseHelper.getCustomShelfDao().queryBuilder().orderBy("shelfName", true).where().not().eq("status", CustomShelfInfo.Status.MustDeleteToServer.getValue()).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return shelfIssues;
    }
}
