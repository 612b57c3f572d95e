/*
 * Holds shared string keys; the KEY_JSON_ ones fix the JSON layout that AudioInfo and SharedPref
 * write and that SharedPref reads back.
 */
package melnevex.lib.v3.audio.player.info;

public class MyConstants {
	public static final String KEY_ACTION_PLAYBOOKMARK = "ACTION_PLAYBOOKMARK";
	public static final String KEY_PLAYFROM_TIME = "PAUSE";
	public static final String KEY_PLAYFROM_CHAPTER = "STOP";
	/**
	 * The track id is stored under this key, apart from KEY_JSON_CHAPTER.
	 */
	public static final String KEY_JSON_TRACK_ID = "CHAPTER_ID";

	public static final String KEY_JSON_BOOKMARK_TIME = "BOOKMARK_TIME";
	public static final String KEY_JSON_ADD_DATE = "ADD_DATE";
	public static final String KEY_JSON_ADD_TIME = "ADD_TIME";
	public static final String KEY_JSON_CHAPTER = "CHAPTER";
	public static final String KEY_JSON_TIME_ID = "TIME_ID";
}
