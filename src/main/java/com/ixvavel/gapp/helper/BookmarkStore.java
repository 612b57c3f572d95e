/*
 * Persists bookmarks and reading positions as JSON files through Gson and FileManager, and
 * forwards one bookmark query to DatabaseManager. Bookmarks live in a map from ISBN to a list of
 * bookmarks. toggleBookmark flips one bookmark in that map and rewrites the whole file on every
 * call; loadBookmarkMap yields the map it expects, including the null returned when no file text
 * is read. Reading positions use a second map from string keys to ReadingPosition, which
 * loadElementMap fills with one default entry whenever nothing usable is read.
 */
package com.ixvavel.gapp.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvavel.gapp.model.Bookmark;
import com.ixvavel.gapp.model.ReadingPosition;
import com.ixvavel.gapp.storage.DatabaseManager;
import com.ixvavel.gapp.storage.FileManager;
import com.ixvavel.gapp.util.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BookmarkStore {
    private static final String TAG = LogUtil.tag(BookmarkStore.class);

    // Adds the bookmark if it is not stored yet, removes it otherwise, then saves the map.
    public static Map<String, List<Bookmark>> toggleBookmark(Map<String, List<Bookmark>> map, Bookmark bookmark, String filePath) {
        // A null map, as loadBookmarkMap returns when nothing was read, starts a new map with this
        // bookmark as its only entry; the ISBN must not be null here because ConcurrentHashMap
        // rejects null keys.
        if (map == null) {
            map = new ConcurrentHashMap<>();
            List<Bookmark> bookmarks = new ArrayList<>();
            bookmarks.add(bookmark);
            map.put(bookmark.getIsbn(), bookmarks);
            BookmarkStore.saveBookmarkMap(map, filePath);
            return map;
        }

        // An ISBN with no list yet gets a new one, holding this bookmark, in the else below.
        List<Bookmark> bookmarkList = map.get(bookmark.getIsbn());
        if (bookmarkList == null)
            bookmarkList = new ArrayList<>();

        // Matching uses Bookmark.equals, so two distinct objects that compare equal count as the
        // same bookmark.
        Bookmark foundBookmark = null;
        for (Bookmark mark : bookmarkList) {
            if (mark.equals(bookmark)) {
                foundBookmark = mark;
                break;
            }

        }
        // Example: with {"A": [b1]}, toggling a bookmark equal to b1 leaves {"A": []}; the key
        // stays with an empty list, and that map is still written.
        if (foundBookmark != null) {
            LogUtil.debug(TAG, "found bookmark: " + foundBookmark.computeId());
            if (map.containsKey(bookmark.getIsbn())) {
                map.get(bookmark.getIsbn()).remove(bookmark);
            }
        } else {
            LogUtil.debug(TAG, "not found bookmark, save it");
            if (map.containsKey(bookmark.getIsbn())) {
                map.get(bookmark.getIsbn()).add(bookmark);
            } else {
                ArrayList<Bookmark> bookmarkArrayList = new ArrayList<>();
                bookmarkArrayList.add(bookmark);
                map.put(bookmark.getIsbn(), bookmarkArrayList);
            }

        }
        // The map is changed in place and also returned; callers must keep the returned value,
        // since a null input produces a new instance.
        BookmarkStore.saveBookmarkMap(map, filePath);
        return map;
    }

    /**
     * Reads from the database, not from the JSON file the map methods use.
     */
    public static List<Bookmark> loadBookmarks(String isbn, String profile) {
        return DatabaseManager.getInstance().listBookmarks(isbn, profile);
    }

    public static Map<String, List<Bookmark>> loadBookmarkMap(String filePath) {
        Map<String, List<Bookmark>> map = new ConcurrentHashMap<>();
        String json = FileManager.readTextFile(filePath);
        // When readTextFile returns null this method returns null rather than an empty map.
        if (json == null)
            return null;

        Gson gson = new Gson();
        // The TypeToken keeps the full generic type, so Gson builds Bookmark objects inside each
        // list instead of plain maps.
        Type type = new TypeToken<Map<String, List<Bookmark>>>() {
        }.getType();

        // The map Gson builds replaces the empty ConcurrentHashMap created above.
        map = gson.fromJson(json, type);
        return map;
    }

    /**
     * Serializes the whole map, so each call writes every ISBN's list again.
     */
    public static void saveBookmarkMap(Map<String, List<Bookmark>> map, String filePath) {
        Gson gson = new Gson();
        String json = gson.toJson(map);
        FileManager.writeTextFile(filePath, json);
    }

    public static Map<String, ReadingPosition> loadElementMap(String filePath) {
        Map<String, ReadingPosition> map = new ConcurrentHashMap<>();
        String json = FileManager.readTextFile(filePath);
        // With nothing read, or JSON that parses to null, the result is a map holding one fixed
        // key mapped to ReadingPosition(0, "init_element"), so this method never returns null.
        if (json == null) {
            map = new ConcurrentHashMap<>();
            map.put("887e9de8-80ee-4839-b2cd-881b55b20045", new ReadingPosition(0, "init_element"));
            return map;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, ReadingPosition>>() {
        }.getType();

        map = gson.fromJson(json, type);
        if (map == null) {
            map = new ConcurrentHashMap<>();
            map.put("887e9de8-80ee-4839-b2cd-881b55b20045", new ReadingPosition(0, "init_element"));
        }
        return map;
    }

    public static void saveElementMap(Map<String, ReadingPosition> map, String filePath) {
        Gson gson = new Gson();
        String json = gson.toJson(map);
        FileManager.writeTextFile(filePath, json);
    }


}
