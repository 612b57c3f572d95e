/*
 * Keeps magazine issues in a map keyed by issue code and persists them to an encrypted per-user
 * file, booksample.ob, in the user's folder under the primary app directory. saveSample writes
 * every issue as an object with a "d" array, which is the shape getIssues reads back through
 * MagazineIssueParser's listConverter. getIssues loads that file only while storage reports
 * isUseCache false, merges it into the map, then marks the sample loaded.
 */
package melnevex.lib.request;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.MagazineIssueInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineIssueCache {
    private Map<String, MagazineIssueInfo> issues = new HashMap<String, MagazineIssueInfo>();

    public Map<String, MagazineIssueInfo> getIssues() {
        // While isUseCache is false, every call re-reads and re-merges the file. A missing file or
        // any read, decrypt or parse failure leaves the map as it was, and markSampleLoaded still
        // runs.
        if (!AppSession.getInstance().getStorage().isUseCache()) {
            File file = new File(StorageManager.getPrimaryAppDir(), AppSession.getInstance().getStorage()
                    .getUserId() + "/booksample.ob");
            List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
            if (file.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(file);
                    byte[] bytes = AppUtils.readAllBytes(fis);
                    fis.close();
                    bytes = AppUtils.decrypt(bytes, true);
                    String jsonStr = new String(bytes, "UTF-8");
                    bytes = null;
                    list = (List<MagazineIssueInfo>) new MagazineIssueParser().listConverter().parse(jsonStr);
                    // Entries from the file replace in-memory issues with the same code, unlike
                    // addIssue, which keeps the existing one.
                    putAllIssues(list);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParseException2 e) {
                    Log.e("JsonConvertException", "convert json error");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }
            AppSession.getInstance().getStorage().markSampleLoaded();
        }
        return issues;
    }

    public void addIssue(MagazineIssueInfo issue) {
        // The first issue stored under a code wins; later issues with that code are ignored.
        if (!issues.containsKey(issue.getMagazineIssueCode())) {
            issues.put(issue.getMagazineIssueCode(), issue);
        }
    }

    private void putAllIssues(List<MagazineIssueInfo> list) {
        for (MagazineIssueInfo m : list) {
            issues.put(m.getMagazineIssueCode(), m);
        }
    }

    public void removeIssue(MagazineIssueInfo issue) {
        issues.remove(issue.getMagazineIssueCode());
    }

    public void saveSample() {
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        // Iterates the map in HashMap order, so the order of issues in the saved file is
        // unspecified.
        for (MagazineIssueInfo info : issues.values()) {
            array.put(info.parseToJson());
        }
        try {
            obj.put("d", array);
            String str = obj.toString();
            byte[] bytes;
            bytes = str.getBytes("UTF-8");
            writeSampleFile(bytes, "booksample.ob");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private boolean writeSampleFile(byte[] bytes, String filename) {
        File fFile = new File(StorageManager.getPrimaryAppDir(), AppSession.getInstance().getStorage().getUserId());
        // mkdir creates only the user folder itself, so the primary app directory must already
        // exist; an existing sample file is overwritten.
        if (!fFile.isDirectory() || !fFile.exists()) {
            fFile.mkdir();
        }
        Log.d("obsampleuser", AppSession.getInstance().getStorage().getUserId());
        File file = new File(fFile, filename);
        FileOutputStream fout;
        try {
            fout = new FileOutputStream(file);
            try {
                // Encrypted with the same flag getIssues passes to decrypt; the method returns
                // true only when encrypt, write and close all succeed.
                byte[] data = AppUtils.encrypt(bytes, true);
                fout.write(data);
                fout.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        return false;
    }
}
