/*
 * Turns JSON arrays and pipe-separated text into reader model objects. parseItems builds one
 * ReaderSettings per array element from the keys src, x, y, w and h. applyBounds later rewrites
 * only the four numeric fields of such a list, matching JSON entries to items by index.
 * parseSegments makes one PageRecord per segment.
 */
package com.ixvavel.gapp.helper;

import com.ixvavel.gapp.model.PageRecord;
import com.ixvavel.gapp.model.ReaderSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    public static ArrayList<ReaderSettings> parseItems(String data) {
        ArrayList<ReaderSettings> results = new ArrayList<>();
        // An empty string yields null instead of an empty list, and a null string throws
        // NullPointerException.
        if (data.equals(""))
            return null;

        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject oldValue = jsonArray.getJSONObject(i);
                ReaderSettings obj = new ReaderSettings();
                obj.setFontFamily(oldValue.getString("src"));
                obj.setLineSpacing(oldValue.getInt("x"));
                obj.setParagraphSpacing(oldValue.getInt("y"));
                obj.setLetterSpacing(oldValue.getInt("w"));
                obj.setBrightness(oldValue.getInt("h"));
                // The element's index in the array, not a JSON value, becomes the page margin.
                obj.setPageMargin(i);
                // Night mode is switched on for each item whose src lacks this substring; the rest
                // are left as constructed.
                if (!obj.getFontFamily().contains(".___.svg")) {
                    obj.setNightMode(true);
                }
                results.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    public static void applyBounds(ArrayList<ReaderSettings> items, String jsonData) {
        if (items == null || items.size() < 1) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            // Entries are matched to items by position, so the array must not have more entries
            // than the list has items.
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject oldValue = jsonArray.getJSONObject(i);
                items.get(i).setLineSpacing(oldValue.getInt("x"));
                items.get(i).setParagraphSpacing(oldValue.getInt("y"));
                items.get(i).setLetterSpacing(oldValue.getInt("w"));
                items.get(i).setBrightness(oldValue.getInt("h"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static PageRecord[] parseSegments(String data, float scale) {
        // The -1 limit keeps trailing empty segments: "a||b|" gives four records, for "a", "", "b"
        // and "".
        String[] pageRecords = data.split("\\|", -1);
        PageRecord[] pageRecordObjects = new PageRecord[pageRecords.length];
        for (int i = 0; i < pageRecords.length; ++i) {
            pageRecordObjects[i] = new PageRecord(pageRecords[i], scale);
        }
        return pageRecordObjects;
    }
}
