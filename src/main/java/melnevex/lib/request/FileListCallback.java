/*
 * Callback that is handed the list of FileInfo once files are loaded.
 */
package melnevex.lib.request;

import java.util.List;

import melnevex.lib.data.FileInfo;

public interface FileListCallback {
    public void onFilesLoaded(List<FileInfo> infoList);
}
