package melnevex.libv3.utilities;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import melnevex.lib.v3.utils.FileUtils;

/**
 * Makes the signed-in user's own folder under the app's storage (where the downloaded books'
 * metadata is kept) before anything is restored into it.
 */
public final class UserFolderUtils {

    private UserFolderUtils() {
    }

    /**
     * Creates the folder of {@code userId} if missing; returns false for no user or when the folder
     * cannot be made.
     */
    public static boolean prepare(Context context, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        File folder = FileUtils.getUserMetaDir(userId);
        return folder.isDirectory() || folder.mkdirs();
    }
}
