/*
 * Share callbacks for text or share info to send, a result URL per share type, a picked platform,
 * failure and cancellation. The nested enum names two share targets.
 */
package melnevex.libv3.callback;

import melnevex.lib.config.Platform;
import melnevex.lib.ookbeeme.service.account2.ShareInfo;

public interface ShareListener {

    void onShareText(String title, String text);

    void onShareInfo(String type, ShareInfo info);

    void onShareResult(String type, String url);

    void onPlatformSelected(Platform platform, boolean isDownloadedRecently);

    void onShareFailed();

    void onShareCancelled();


    enum ShareTarget{

        Facebook, Melnevex
    }
}
