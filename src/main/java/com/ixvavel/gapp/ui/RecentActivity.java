package com.ixvavel.gapp.ui;

import com.ixvavel.gapp.helper.BookmarkStore;
import com.ixvavel.gapp.model.Bookmark;
import com.ixvavel.gapp.model.Catalog;
import com.ixvavel.gapp.model.CatalogSection;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.model.ReadingPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Where the lane was last read, as one entry picked like a bookmark.
 */
public class RecentActivity extends BookmarksActivity {

    @Override
    protected List<Bookmark> loadBookmarks(LaneInfo lane, Catalog catalog) {
        List<Bookmark> recent = new ArrayList<>();
        Map<String, ReadingPosition> positions =
                BookmarkStore.loadElementMap(ReaderActivity.getReadingStateFile(this));
        ReadingPosition position = positions.get(lane.isbn);
        if (position != null && position.getPosition() >= 0
                && position.getPosition() < catalog.sections.size()) {
            CatalogSection section = catalog.sections.get(position.getPosition());
            Bookmark bookmark = new Bookmark(lane.isbn, section.name, 0);
            bookmark.setText(section.title);
            recent.add(bookmark);
        }
        return recent;
    }
}
