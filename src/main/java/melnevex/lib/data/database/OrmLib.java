/*
 * Maps one row of the Library table, identified by a hand-set id, to the issues that point at it
 * through an ORMLite foreign collection. Every reader walks that collection and keeps the issues
 * that match its filter. Before returning them in a new list, it rebuilds each kept issue's price
 * list and support formats from their stored strings.
 */
package melnevex.lib.data.database;

import android.util.Log;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ScreenUtils;

@DatabaseTable(tableName = "Library")
public class OrmLib {

    /**
     * ORMLite fills this collection when the row is read. By default such a collection is lazy, so
     * each loop below queries the issue table again.
     */
    @ForeignCollectionField
    private ForeignCollection<MagazineIssueInfo> _itemsMagIssueInfo;

    public void setMagIssueInfoItems(ForeignCollection<MagazineIssueInfo> magItems) {
        _itemsMagIssueInfo = magItems;
    }

    /**
     * The id is not generated: the helper seeds ids 0 and 1, and the manager uses the content type
     * as the id.
     */
    @DatabaseField(id = true)
    private int id;

    public OrmLib() {
        // ORMLite needs a no-arg constructor
    }

    public OrmLib(int id) {
        this.id = id;
    }

    /**
     * Keeps only type-0 items; getItems(0) gives the same result.
     */
    public List<MagazineIssueInfo> getMagItems() {

        List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
        for (MagazineIssueInfo info : _itemsMagIssueInfo) {
            if (info.getMagazineType() == 0) {
                info.parsePriceListToObject();

                info.parseStringListSupportToList();

                list.add(info);
            }
        }

        return list;
    }

    public List<MagazineIssueInfo> getBookItems() {
        List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
        for (MagazineIssueInfo info : _itemsMagIssueInfo) {
            if (info.getMagazineType() == 1) {


                info.parsePriceListToObject();

                info.parseStringListSupportToList();
                list.add(info);
            }
        }

        return list;
    }

    /**
     * The type argument is not used. Every item is parsed, and the items flagged
     * mustUpdateToServer are returned.
     */
    public List<MagazineIssueInfo> getUnsyncItems(int type) {
        List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
        for (MagazineIssueInfo info : _itemsMagIssueInfo) {


            info.parsePriceListToObject();

            info.parseStringListSupportToList();


            if (info.isMustUpdateToServer()) {

                list.add(info);
            }

        }

        return list;
    }

    public List<MagazineIssueInfo> getItems(int type) {
        List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
        for (MagazineIssueInfo info : _itemsMagIssueInfo) {
            if (info.getMagazineType() == type) {
                info.parsePriceListToObject();

                info.parseStringListSupportToList();
                list.add(info);
            }
        }

        return list;
    }

    public List<MagazineIssueInfo> getItems() {
        List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
        for (MagazineIssueInfo info : _itemsMagIssueInfo) {


            info.parsePriceListToObject();

            info.parseStringListSupportToList();
            list.add(info);


        }
        return list;
    }

    /**
     * Both the type and the remove flag must match. getMagItems and getBookItems call this with
     * type 0 and type 1.
     */
    public List<MagazineIssueInfo> getItems(boolean isRemoved, int type) {
        List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
        for (MagazineIssueInfo info : _itemsMagIssueInfo) {
            if (info.getMagazineType() == type) {
                if (info.isRemove() == isRemoved) {


                    info.parsePriceListToObject();

                    info.parseStringListSupportToList();
                    list.add(info);
                }
            }
        }

        return list;
    }

    /**
     * If the reference timestamp fails to parse, localTimeStamp stays 0 and every timestamped item
     * of the type counts as newer. An item whose own timestamp fails to parse is skipped entirely.
     */
    public List<MagazineIssueInfo> getItemsAfter(int type, String timeStamp) {
        List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
        long localTimeStamp = 0;
        try {
            localTimeStamp = ScreenUtils.parseTimestamp(timeStamp);
            Log.d("String", "" + localTimeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        for (MagazineIssueInfo info : _itemsMagIssueInfo) {

            // Skips an item with no timestamp and goes on with the items after it.
            if (info.getTimestamp() == null) {
                continue;
            }
            long timestamp = 0;
            try {
                timestamp = ScreenUtils.parseTimestamp(info.getTimestamp());
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }

            if (info.getMagazineType() == type && timestamp > localTimeStamp) {

                info.parsePriceListToObject();

                info.parseStringListSupportToList();
                list.add(info);
            }
            // Flagged items are added regardless of type or age, but only once their timestamp has
            // parsed.
            if (info.isMustUpdateToServer()) {


                info.parsePriceListToObject();

                info.parseStringListSupportToList();
                list.add(info);
            }
        }

        return list;
    }

    public List<MagazineIssueInfo> getMagItems(boolean isRemoved) {

        return getItems(isRemoved, 0);

    }

    public List<MagazineIssueInfo> getBookItems(boolean isRemoved) {
        return getItems(isRemoved, 1);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
