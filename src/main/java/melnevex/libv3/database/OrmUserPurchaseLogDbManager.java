/*
 * Enum singleton that reads and clears purchase log rows through an ORM helper; init must run
 * before any other call, because it creates the helper that every query uses. Both read methods
 * return rows ordered by timeStamp ascending. Every method catches SQLException, prints the stack
 * trace, and returns an empty list or 0 instead of throwing.
 */
package melnevex.libv3.database;

import android.content.Context;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;

public enum OrmUserPurchaseLogDbManager {
  INSTANCE;
  private RedNonUserOrmDatabaseHelper helper;

  public void init(Context context) {
    helper = new RedNonUserOrmDatabaseHelper(context);
  }

  public List<UserPurchaseLogInfo> getAllPurchaseLogInfo() {
    List<UserPurchaseLogInfo> results = new ArrayList<>();
    try {
      results.addAll(helper.getUserPurchaseInfoDao().queryBuilder()
          .orderBy("timeStamp", true)
          .query());
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return results;
  }

  public List<UserPurchaseLogInfo> getAllUnSyncLogInfo() {
    List<UserPurchaseLogInfo> results = new ArrayList<>();
    try {
      // Keeps only rows whose isLoggedToServer column is false, oldest first.
      results.addAll(helper.getUserPurchaseInfoDao().queryBuilder()
          .orderBy("timeStamp", true)
          .where().eq("isLoggedToServer", false)
          .query());
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return results;
  }

  public int deleteAllLogInfo() {
    int result = 0;
    try {
      // The delete builder has no where clause, so it removes every row and returns the number
      // deleted; the result stays 0 if the delete fails.
      result = helper.getUserPurchaseInfoDao().deleteBuilder().delete();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return result;
  }

  public RedNonUserOrmDatabaseHelper getHelper() {
    return helper;
  }
}
