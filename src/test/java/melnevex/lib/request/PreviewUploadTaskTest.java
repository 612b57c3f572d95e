package melnevex.lib.request;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.Servers;
import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.MagazineIssueInfo;

/** The feature preview pages fetched for an issue are kept in its preview cache. */
@RunWith(RobolectricTestRunner.class)
public class PreviewUploadTaskTest {

    @Before
    public void signIn() throws Exception {
        Servers.signInReader(RuntimeEnvironment.getApplication());
    }

    @Test
    public void thePreviewCacheHoldsTheFetchedPages() throws Exception {
        File cache = new File(StorageManager.getPrimaryAppDir(), AppSession.getInstance().getStorage().getUserId() + "/cache/M2002-01");
        List<MagazineIssueInfo> issues = new ArrayList<>();
        issues.add(new MagazineIssueInfo("M2002-01"));
        AccountApiClient api = AppSession.getInstance().getApiClient();
        new PreviewUploadTask("preview", new LoadResult<>(issues), api.getMetaMagazineIssueInfos("magazine", null, 0, 20), api)
                .execute2(RuntimeEnvironment.getApplication());
        File preview = new File(cache, "preview.txt");
        for (int i = 0; i < 500 && !preview.exists(); i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        JSONArray pages = new JSONObject(new String(AppUtils.decrypt(Files.readAllBytes(preview.toPath()), true), "UTF-8")).getJSONArray("d");
        assertTrue(pages.toString(), pages.length() > 0);
    }
}
