/*
 * Wraps OrmDatabaseHelper with higher-level reads and writes for library rows and the magazine and
 * book issue rows linked to them. Writes upsert by issue code: each method looks the code up and
 * then calls create or update, after turning the price and support-format objects into their
 * stored string columns. Reads go through the library row for a type (1 for books, otherwise
 * magazines) and that row's item collection. A static instance and a static database name are
 * shared by all callers, so setName has to run before init or getInstance first builds the
 * instance.
 */
package melnevex.lib.data.database;

import android.content.Context;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.v3.utils.BaseLibraryUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class OrmDatabaseManager {

    /**
     * This static field is read only by the private constructor. Changing it after the shared
     * instance exists does not move that instance to another database file.
     */
    private static String DATABASE_NAME = null;
    String mTAG = "OrmDatabaseManager";

    private OrmDatabaseHelper helper;
    private static OrmDatabaseManager instance;

    /**
     * These are instance methods that fill a static field, so a caller needs some manager already
     * in hand to reach the shared one. Only the context from the first call is used.
     */
    public void init(Context context) {
        if (instance == null)
            instance = new OrmDatabaseManager(context);
    }

    public OrmDatabaseManager getInstance(Context context) {
        if (instance == null)
            instance = new OrmDatabaseManager(context);
        return instance;
    }

    public OrmDatabaseManager(Context context, String name) {

        // A null context falls back to BaseLibraryUtils.CONTEXT. This constructor builds its own
        // helper and does not touch the shared instance.
        if(context == null)
            context = BaseLibraryUtils.CONTEXT;

        helper = new OrmDatabaseHelper(context, name);


    }

    private OrmDatabaseManager(Context context) {
        helper = new OrmDatabaseHelper(context, DATABASE_NAME);
    }
    public OrmDatabaseHelper getHelper() {
        return helper;
    }

    public void setName(String name){
        DATABASE_NAME = name;
    }

    public String getname(){
        return DATABASE_NAME;
    }



    /**
     * Returns every stored issue with its price list and support formats rebuilt from their string
     * columns. Returns null if the query throws.
     */
    public List<MagazineIssueInfo> getAllMagazineIssueInfo() {
        List<MagazineIssueInfo> magazineIssueInfos = null;
        try {

            magazineIssueInfos = getHelper().getMagazineIssueInfoDao().queryForAll();


            for(MagazineIssueInfo info : magazineIssueInfos){

                info.parsePriceListToObject();

                info.parseStringListSupportToList();


            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return magazineIssueInfos;
    }

    public List<OrmLib> getAllLib() {
        List<OrmLib> magazineIssueInfos = null;
        try {

            magazineIssueInfos = getHelper().getLibDao().queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return magazineIssueInfos;
    }

    /**
     * The type doubles as the library row id. Returns null when that row is missing or the query
     * fails.
     */
    public OrmLib getOneRowLibrary(int type) {
        OrmLib library = null;
        try {


            library = getHelper().getLibDao().queryForId(type);



        } catch (SQLException e) {
            e.printStackTrace();
        }
        return library;
    }

    public MagazineIssueInfo getOneRowMagazine(String magissueCode) {
        MagazineIssueInfo magazine = null;
        try {


            magazine = getHelper().getMagazineIssueInfoDao().queryForId(magissueCode);


        } catch (SQLException e) {
            e.printStackTrace();
        }
        return magazine;
    }

    public List<MagazineIssueInfo> getListsOfMagazineFromLib() {
        // Dereferences the row directly, so the seeded row 0 must exist before this is called; the
        // same holds for row 1 in the book readers below.
        return getOneRowLibrary(0)
                .getMagItems();
    }

    public List<MagazineIssueInfo> getListsOfBookFromLib() {
        return getOneRowLibrary(1)
                .getBookItems();
    }

    public List<MagazineIssueInfo> getListOfBookFromLib(boolean isRemoved) {
        return getOneRowLibrary(1)
                .getBookItems(isRemoved);
    }

    public List<MagazineIssueInfo> getListOfMagFromLib(boolean isRemoved) {
        return getOneRowLibrary(0)
                .getMagItems(isRemoved);
    }

    /**
     * Unlike the getters above, this returns an empty list when the row is missing. Type 1 selects
     * books and any other value selects magazines. For example, type 2 reads row 2 if it exists
     * but returns only that row's type-0 items.
     */
    public List<MagazineIssueInfo> getListFromLib(int type, boolean isRemove) {
        List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
        OrmLib lib = getOneRowLibrary(type);
        if(lib != null){
            if(type == 1)
                list.addAll(lib.getBookItems(isRemove));
            else
                list.addAll(lib.getMagItems(isRemove));
        }

        return list;
    }

    /**
     * The type only picks the row. getUnsyncItems then returns every item in that row flagged
     * mustUpdateToServer, whatever the item's own type.
     */
    public List<MagazineIssueInfo> getUnsyncListFromLib(int type) {

        return getOneRowLibrary(type).getUnsyncItems(type);

    }

    public void updateMagLib(MagazineIssueInfo magInfo) {
    }

    /**
     * Upserts one issue. Existence is checked by issue code, and parseSupportFormat runs before
     * create or update so the serialized string columns are filled when the row is written.
     */
    public void updateMagLib(MagazineIssueInfo magInfo, int type) {
        try {
            OrmLib library = getHelper().getLibDao().queryForId(type);


            boolean IsNew = true;

            MagazineIssueInfo item = getHelper().getMagazineIssueInfoDao()
                    .queryForId(magInfo.getMagazineIssueCode());


            if (item == null) {
                IsNew = true;

            } else {
                IsNew = false;
            }


            parseSupportFormat(library, magInfo);

            if (IsNew) {
                getHelper().getMagazineIssueInfoDao().create(magInfo);


            } else {
                getHelper().getMagazineIssueInfoDao().update(magInfo);


            }


        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Links the issue to its library row so the foreign key is written. It stores the price list
     * as JSON text and the support-format list as its toString output; a null list leaves its
     * string column unchanged.
     */
    private void parseSupportFormat(OrmLib lib, MagazineIssueInfo magInfo){
        magInfo.setOrmLib(lib);
        JSONArray jsonArray = null;
        if (magInfo.getPrices() != null) {
            try {
                jsonArray = magInfo
                        .getPrices().parseToJson();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            magInfo.setPricesListString(
                    jsonArray.toString());
        }

        if (magInfo.getListSupportFormat() != null) {
            magInfo.setStringListSupportFormat(
                    magInfo.getListSupportFormat().toString());
        }
    }

    /**
     * Sets each issue's type before its upsert so the row matches the type filters used by
     * OrmLib's readers. A null list does nothing.
     */
    public void updateMultiMagazine(List<MagazineIssueInfo> lists, int type) {
        if(lists != null)
        for (MagazineIssueInfo info : lists) {
            info.setMagazineType(type);
            updateMagLib(info, type);
        }
    }


    /**
     * Applies server state only to issues already stored: each local row gets the server's remove
     * flag and content revision. Nothing is written when the map is null or empty, or when the
     * library row for MagORBook is missing.
     */
    public void updateMagazinesFromRequestByIssueCode(Map<String, GetMagazineLibraryInfo> infos, int MagORBook) {
        if (infos == null) {
            return;
        }
        if (infos.isEmpty()) {
            return;
        }


        Set<String> SetOfMagIssueCodeFromServer = infos.keySet();
        try {

            OrmLib library = getHelper().getLibDao().queryForId(MagORBook);

            if(library == null){
                return;
            }

            boolean IsNew;
            for (String magCode : SetOfMagIssueCodeFromServer) {

                MagazineIssueInfo item = getHelper().getMagazineIssueInfoDao()
                        .queryForId(magCode);


                if (item == null) {
                    // Only issues already stored locally are updated
                    IsNew = true;

                    continue;

                } else {
                    IsNew = false;
                }


                if (IsNew) {


                } else {
                    item.setRemove(infos.get(magCode).isRemove());

                    // -404 marks an unknown revision. Example: local content -404, old 5, server 7
                    // gives old 7 and content 7. Local content 3, old 2, server 7 leaves old at 2
                    // and sets content to 7, so the two revisions differ.
                    if (item.getContentRevision() == -404
                            || item.getOldContentRevision() == -404
                            ) {

                        // TO preven it is -404, just set it to the same as server
                        item.setOldContentRevision(infos.get(magCode).getContentRevision());
                    }

                    item.setContentRevision(infos.get(magCode).getContentRevision());
                }

                if (IsNew) {
                    getHelper().getMagazineIssueInfoDao().create(item);

                } else {
                    getHelper().getMagazineIssueInfoDao().update(item);

                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both branches delete each item by entity, so the type does not change the outcome.
     */
    public void deleteFromServer(List<MagazineIssueInfo> items, int type) {

        if (type == 0) {
            for (MagazineIssueInfo info : items) {

                deleteMagazineIssue(info);
            }
        } else {
            for (MagazineIssueInfo info : items) {

                deleteMagazineIssue(info);
            }
        }
    }

    /**
     * Delete failures here and in deleteMagazineIssue are printed and not reported to the caller.
     */
    public void deleteOrmLib(OrmLib library) {

        try {

            getHelper().getLibDao().delete(library);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

    }

    public void deleteMagazineIssue(MagazineIssueInfo magInfo) {

        try {

            getHelper().getMagazineIssueInfoDao().delete(magInfo);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

    }


}
