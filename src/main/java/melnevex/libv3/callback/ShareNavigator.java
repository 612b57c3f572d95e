package melnevex.libv3.callback;

/**
 * One method for each share channel. Most take the URL to share.
 */
public interface ShareNavigator {

    void shareApp();

    void shareUrl(String url);

    void shareLink(String title, String url);

    void shareContent(boolean isShareImage, String text);

    void shareFacebook(String url);

    void shareTwitter(String url);

    void shareLine(String url);

    void shareEmail(String subject);

    void shareSms(String message);

    void shareCopy(String url);

    void shareWhatsapp(String url);

    void shareInstagram(String url);

    void shareMore(String url);

    void shareSave(String url);

    void shareReport(String url);

    void shareSettings(String url);

    void shareCancel(String url);
}
