/*
 * Read access to an EPUB's loaded data: the epublib Book, a ReaderInfo, a map from String keys to
 * TrackInfo lists, an EpubInfoPacker and an EpubManifest.
 */
package melnevex.lib.ui.listener;

import java.util.List;
import java.util.Map;

import nl.siegmann.epublib.domain.Book;

import melnevex.lib.data.EpubInfoPacker;
import melnevex.lib.epub.EpubManifest;
import melnevex.lib.epub.ReaderInfo;
import melnevex.lib.epub.TrackInfo;

public interface EpubDataSource {
    public Book getBook();

    public ReaderInfo getContentProvider();

    public Map<String, List<TrackInfo>> getChapterMap();

    public EpubInfoPacker getPacker();

    public EpubManifest getStore();
}
