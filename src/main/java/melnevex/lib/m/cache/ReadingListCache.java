/*
 * Loads and saves one list of strings kept as a JSON array in a per-user file. The file name joins
 * the key with a suffix picked by type. The file is resolved once and then reused by both loading
 * and saving. createSource reads the file on its first call and keeps the result, so later calls
 * return the same list without touching disk. save writes that same list back.
 */
package melnevex.lib.m.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.BaseLoader;
import melnevex.lib.request.LoadResult;

import org.json.JSONArray;

/**
 * Keeps a list of strings as a JSON array in a file chosen by item type.
 */
public class ReadingListCache extends BaseLoader<List<String>> {

  private int type;
  private String key;

  private File file;
  private LoadResult<List<String>> result;

  public ReadingListCache(int type, String key) {
    this.type = type;
    this.key = key;
  }

  private void resolveFile(String key) {
    String name;
    // Types 0 and 2 share the magazine file and type 3 uses the audiobook file; every other value,
    // negatives included, falls to the book file. For example, type 3 with key "recent" gives
    // "recentAudioBook.txt" inside the user id folder.
    if (type == 0 || type == 2) {
      name = key + "Magazine.txt";
    } else if (type == 3) {
      name = key + "AudioBook.txt";
    } else {
      name = key + "Book.txt";
    }
    file = new File(StorageManager.getPrimaryAppDir(), AppSession.getInstance().getStorage().getUserId() + "/" + name);
  }

  @Override protected LoadResult<List<String>> createSource() {
    if (file == null) {
      resolveFile(key);
    }

    if (result == null) {
      List<String> items = new ArrayList<>();

      // A missing file and any read or parse error both leave the list empty, and the empty result
      // is still cached.
      if (file.exists()) {
        try {
          FileInputStream inputStream = new FileInputStream(file);
          byte[] tokenBytes = AppUtils.readAllBytes(inputStream);
          inputStream.close();

          String json = new String(tokenBytes, "UTF-8");
          JSONArray array = new JSONArray(json);
          // optString turns each element into text, so a number element 5 becomes "5".
          parseJsonInto(items, array);
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        items = new ArrayList<>();
      }

      result = new LoadResult<List<String>>(items);
    }

    return result;
  }

  private void parseJsonInto(List<String> descs, JSONArray array) {
    int len = array.length();
    for (int i = 0; i < len; i++) {
      descs.add(array.optString(i));
    }
  }

  /**
   * Reads the list from result, so createSource must have run first; any edits made to that list
   * are what get written.
   */
  public void save() {
    List<String> items = result.getValue();

    JSONArray array = new JSONArray();

    for (String desc : items) {
      array.put(desc);
    }

    if (file == null) {
      resolveFile(key);
    }

    AppUtils.writeFileAtomic(file, array.toString().getBytes(), false, false);
  }
}
