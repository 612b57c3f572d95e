package melnevex.lib.ui.interactive;

import melnevex.lib.data.FileInfo;

/** Hears of each media file of a page's widgets as the downloader picks it. */
public interface FileSelectListener {

    void onFileSelected(FileInfo file);
}
