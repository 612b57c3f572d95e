/*
 * Stores AudioInfo bookmark entries as one JSON array string under the dataJsonArray key of a
 * private preferences file. saveData appends one entry to the stored array, updateData overwrites
 * it with a given list, and getArrayListAudioInfo parses it back into objects. Each uses
 * getSharedPreferences on this Application instance itself, not the mContext argument.
 */
package melnevex.lib.v3.audio.player.info;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPref extends Application {

	private static final String PREFS_NAME = "MyPrefsFile";

	/**
	 * Each call adds one more entry, even if an equal one is already stored, since duplicates are
	 * not checked.
	 */
	public void saveData(Context mContext, AudioInfo info) {
		SharedPreferences prefs1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs1.edit();
		String oldArrayString = getData(mContext);
		JSONArray dataJsonArray = new JSONArray();

		try {
			// When nothing is stored yet or the text does not parse, the JSONException is only
			// logged and the empty array made above is kept, so the new entry starts a fresh list.
			dataJsonArray = new JSONArray(oldArrayString);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Builds the same six keys as AudioInfo.getJSONObject; both must stay in step with what
		// getArrayListAudioInfo reads.
		JSONObject json = new JSONObject();
		int trackId = info.getTrackId();
		String addDate = info.getAddDate();
		String addTime = info.getAddTime();
		String chapter = info.getChapter();
		String timeID = info.getTimeID();
		long bookmarkTime = info.getBookmarkTime();

		try {
			json.put(MyConstants.KEY_JSON_TRACK_ID, trackId);
			json.put(MyConstants.KEY_JSON_CHAPTER, chapter);
			json.put(MyConstants.KEY_JSON_BOOKMARK_TIME, bookmarkTime);
			json.put(MyConstants.KEY_JSON_ADD_DATE, addDate);
			json.put(MyConstants.KEY_JSON_ADD_TIME, addTime);
			json.put(MyConstants.KEY_JSON_TIME_ID, timeID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		dataJsonArray.put(json);

		SharedPreferences.Editor prefsEditor1 = prefs1.edit();
		prefsEditor1.putString("dataJsonArray", dataJsonArray.toString());
		prefsEditor1.commit();

	}

	public String getData(Context mContext) {
		SharedPreferences prefs1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Returns the raw JSON array text, or the default given here when neither saveData nor
		// updateData has written yet.
		return prefs1.getString("dataJsonArray", "");

	}

	public void updateData(Context mContext, ArrayList<AudioInfo> list) {
		JSONArray dataJsonArray = new JSONArray();

		for (int i = 0; i < list.size(); i++) {
			dataJsonArray.put(list.get(i).getJSONObject());
		}

		SharedPreferences prefs1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor1 = prefs1.edit();
		// On commit the editor applies clear before the put, so the file ends up holding only the
		// new array and any other keys in it are removed.
		prefsEditor1.clear();
		prefsEditor1.putString("dataJsonArray", dataJsonArray.toString());
		prefsEditor1.commit();
	}

	/**
	 * A missing track id or bookmark time, or a bad entry, stops the loop, so the entries read before it are returned and
	 * the rest are dropped. An empty store returns an empty list.
	 */
	public ArrayList<AudioInfo> getArrayListAudioInfo(Context mContext) {
		ArrayList<AudioInfo> list = new ArrayList<AudioInfo>();
		try {
			JSONArray dataJsonArray = new JSONArray(this.getData(mContext));

			int dataLen = dataJsonArray.length();
			for (int i = 0; i < dataLen; i++) {
				int trackId = dataJsonArray.getJSONObject(i).getInt(MyConstants.KEY_JSON_TRACK_ID);
				String chapter = dataJsonArray.getJSONObject(i).optString(MyConstants.KEY_JSON_CHAPTER, null);
				long bookmarkTime = dataJsonArray.getJSONObject(i).getLong(MyConstants.KEY_JSON_BOOKMARK_TIME);
				String addTime = dataJsonArray.getJSONObject(i).optString(MyConstants.KEY_JSON_ADD_TIME, null);
				String addDate = dataJsonArray.getJSONObject(i).optString(MyConstants.KEY_JSON_ADD_DATE, null);
				String timeID = dataJsonArray.getJSONObject(i).optString(MyConstants.KEY_JSON_TIME_ID, null);

				list.add(new AudioInfo(trackId, chapter, bookmarkTime, addTime, addDate, timeID));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return list;
	}
}
