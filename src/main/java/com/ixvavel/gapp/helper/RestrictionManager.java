/*
 * Keeps a persisted list of up to ten keys, each stamped with the time it was added, and deletes
 * the stored files of the oldest entry when room is needed for a new one. addRestriction loads the
 * list from preferences and returns if the key is already present. Otherwise it evicts the head
 * entry when the list is full, appends the new entry and saves. The list is stored as Gson JSON
 * passed through Codec with getKey(), and both load and save sort it oldest first, so index 0
 * holds the oldest entry. addRestriction is synchronized so that concurrent adds don't interleave
 * their load and save.
 */
package com.ixvavel.gapp.helper;

import common.checks.Checks;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.storage.DatabaseManager;
import com.ixvavel.gapp.util.LogUtil;
import com.ixvavel.gapp.util.SecureFileUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * RestrictionManager maintains a list of downloaded lanes, ordered by timestamp.
 *
 * At most the 10 most recent lanes are kept; when the list is full, the oldest lane is dropped and its files are deleted.
 *
 */
public class RestrictionManager {

    private static final String LOG_TAG = LogUtil.tag(RestrictionManager.class);
    /**
     * Capacity of the list: with ten stored entries, adding an eleventh key first evicts the
     * oldest, which leaves ten.
     */
    private static final int MAX_SIZE = 10;

    public static synchronized void addRestriction(String key) {

        Checks.checkNotNull(key);

        LogUtil.debug(LOG_TAG, "Adding restriction");
        List<Restriction> database = loadRestrictions();
        LogUtil.debug(LOG_TAG, "Current restriction length: " + database.size());

        Restriction restriction = findRestriction(key, database);

        // if existed, don't add
        if (restriction != null) {
            LogUtil.debug(LOG_TAG, "Item already exist, don't need to add");
            return;
        }

        // if queue is full, remove the head element, this element is the oldest element.
        if (database.size() >= MAX_SIZE) {
            // The evicted key's lane is looked up in the database, and its directory is deleted
            // only when the lane is found and has a path; the entry is dropped from the list
            // either way.
            Restriction expiredItem = database.get(0);
            LaneInfo lane = DatabaseManager.getInstance().findLaneByIsbn(expiredItem.isbn);
            if (lane != null && lane.path != null) {
                SecureFileUtils.deleteDirectory(lane.path);
            }
            database.remove(expiredItem);
        }

        // add new element to queue
        Restriction tail = new Restriction();
        tail.isbn = key;
        tail.timestamp = System.currentTimeMillis();
        database.add(tail);
        saveRestrictions(database);
    }

    /**
     * Linear scan from the head that returns the first entry whose isbn equals key, or null; null
     * entries and entries without an isbn are skipped.
     */
    private static Restriction findRestriction(String key, List<Restriction> restrictions) {

        Checks.checkNotNull(restrictions);

        Restriction target = null;
        // look up target element, iterate from head
        for (Restriction item : restrictions) {
            if (item != null && item.isbn != null && item.isbn.equals(key)) {
                target = item;
                break;
            }
        }
        return target;
    }

    private static List<Restriction> loadRestrictions() {
        List<Restriction> restrictions = new ArrayList<>();
        try {
            String json = PrefsStore.getMembershipDownloadedIsbns();
            String decodeJson = Codec.xorDecode(getKey(), json);
            Gson gson = new Gson();
            Type type = new TypeToken<List<Restriction>>() {}.getType();
            restrictions = gson.fromJson(decodeJson, type);
        } catch (Exception e) {
            saveRestrictions(new ArrayList<Restriction>());
        }

        // order by timestamp ASC
        Collections.sort(restrictions, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareTimestamps((Restriction) o1, (Restriction) o2);
            }

            public int compareTimestamps(Restriction o1, Restriction o2) {
                // Returns 1 only when the first timestamp is larger, which orders entries oldest
                // first.
                return (o1.timestamp > o2.timestamp) ? 1 : -1;
            }
        });

        return restrictions;
    }

    private static void saveRestrictions(List<Restriction> restrictions) {
        // order by timestamp ASC
        Collections.sort(restrictions, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareTimestamps((Restriction) o1, (Restriction) o2);
            }

            public int compareTimestamps(Restriction o1, Restriction o2) {
                return (o1.timestamp > o2.timestamp) ? 1 : -1;
            }
        });

        Gson gson = new Gson();
        String json = gson.toJson(restrictions);
        LogUtil.debug(LOG_TAG, "Save restriction: " + json);
        // Encoded with the same key that loadRestrictions decodes with, so the two must stay in
        // step.
        String encodeJson = Codec.xorEncode(getKey(), json);
        PrefsStore.setMembershipDownloadedIsbns(encodeJson);
    }

    private static String getKey() {
        return "6sIt05R725op9g6slT8RIe18roiyfa49";
    }

    static class Restriction implements Serializable {

        @SerializedName("isbn")
        public String isbn;

        @SerializedName("ts")
        public long timestamp;

        @Override
        public String toString() {
            return "{isbn:" + isbn + ", timestamp:" + timestamp + "}";
        }
    }
}
