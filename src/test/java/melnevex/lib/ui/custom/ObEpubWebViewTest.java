package melnevex.lib.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melnevex.lib.ui.EPUBActivity;
import melnevex.lib.ui.interactive.JavaScriptInterface;

/** The reader's web view loads content the way a WebView does, also without a base URL. */
@RunWith(RobolectricTestRunner.class)
public class ObEpubWebViewTest {

    @Test
    public void contentWithoutABaseUrlLoads() {
        ObEpubWebView page = new ObEpubWebView(RuntimeEnvironment.getApplication());
        page.loadDataWithBaseURL(null, "<p>Chapter 1</p>", "text/html", "utf-8", null);
        assertEquals("<p>Chapter 1</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    /** The page's script reports its widths while the reader is on page 3: the next scroll check keeps page 3. */
    @Test
    public void reportedWidthsKeepTheReaderOnItsPage() {
        ObEpubWebView page = pageOf1000px(new ArrayList<>());
        page.scrollTo(2000, 0);
        page.updateScrollTargets();
        ((JavaScriptInterface) shadowOf(page).getJavascriptInterface("ookbeeinterface")).getContentWidth(3000, 1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page.computeScroll();
        assertEquals(2000, page.getScrollX());
    }

    /** On a chapter of one page, a silent forward fling asks for the next chapter, a silent backward one for the previous. */
    @Test
    public void silentFlingsGoTheirOwnWay() {
        List<String> heard = new ArrayList<>();
        ObEpubWebView page = pageOf1000px(heard);
        page.flingForward(true);
        page.flingBackward(true);
        assertEquals(Arrays.asList("onTapCenter", "onNextChapterRequested", "onPreviousChapterRequested"), heard);
    }

    /** A 1000 px wide page whose reader listener notes the calls it hears. */
    private static ObEpubWebView pageOf1000px(List<String> heard) {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        ObEpubWebView page = new ObEpubWebView(reader);
        reader.setContentView(page); // shown, so the script's calls reach it through the main looper
        page.setPageListener((EPUBActivity.UiReadyListener) Proxy.newProxyInstance(ObEpubWebViewTest.class.getClassLoader(),
                new Class<?>[] {EPUBActivity.UiReadyListener.class}, (proxy, method, args) -> heard.add(method.getName())));
        page.setBottom(1600); // as a layout pass sizes it (a web view here takes no layout call)
        page.setRight(1000);
        return page;
    }
}
