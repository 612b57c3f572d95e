package melnevex.libv3.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;

/**
 * Opens the purchase log database, which is kept apart from the user's own data so it outlives
 * sign-outs, and hands out the log's DAO.
 */
public class RedNonUserOrmDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "purchase_log.db";
    private static final int DB_VERSION = 1;

    private Dao<UserPurchaseLogInfo, Integer> userPurchaseInfoDao;

    public RedNonUserOrmDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, UserPurchaseLogInfo.class);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot create the purchase log table", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Dao<UserPurchaseLogInfo, Integer> getUserPurchaseInfoDao() throws SQLException {
        if (userPurchaseInfoDao == null) {
            userPurchaseInfoDao = getDao(UserPurchaseLogInfo.class);
        }
        return userPurchaseInfoDao;
    }
}
