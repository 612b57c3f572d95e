package melnevex.lib.ui.interactive;

import melnevex.lib.data.ui.EmailLink;
import melnevex.lib.data.ui.UrlLink;

/**
 * The reader screen as the PDF page views and their widgets see it: page turning, links and
 * mail from page widgets, messages, and work to run on the screen's thread.
 */
public interface ViewerListener {

    void isPanning(float x, float y);

    void showMessage(String message);

    void openLink(UrlLink link);

    void sendEmail(EmailLink link);

    void handleFirstAction();

    void handleSecondAction();

    void enqueue(Runnable task);

    void post(Runnable task);

    void runOnUiThread(Runnable task);

    void onReset();

    void notifyReady();

    void refresh();

    void showPrevious();

    void showNext();

    void previousPage();

    void nextPage();
}
