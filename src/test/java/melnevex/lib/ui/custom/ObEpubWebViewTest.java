package melnevex.lib.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reader's web view loads content the way a WebView does, also without a base URL. */
@RunWith(RobolectricTestRunner.class)
public class ObEpubWebViewTest {

    @Test
    public void contentWithoutABaseUrlLoads() {
        ObEpubWebView page = new ObEpubWebView(RuntimeEnvironment.getApplication());
        page.loadDataWithBaseURL(null, "<p>Chapter 1</p>", "text/html", "utf-8", null);
        assertEquals("<p>Chapter 1</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }
}
