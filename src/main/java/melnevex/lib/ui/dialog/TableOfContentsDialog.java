package melnevex.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.TOCReference;

import melnevex.lib.R;
import melnevex.lib.data.BookMarkEpubInfo;
import melnevex.lib.data.EpubConfiguation;

/**
 * The readers' table of contents: the book's contents entries on one tab and its bookmarks on
 * another. Choices go to the TocActionListener. Subclasses build their own views in setupViews.
 */
public class TableOfContentsDialog extends Dialog {

    /** What the reader does with a choice in the dialog. */
    public interface TocActionListener {

        void onTocEntrySelected(int tocIndex, int pageIndex);

        void onBookmarkSelected(BookMarkEpubInfo bookmarkInfo);

        void onBookmarkDeleted(BookMarkEpubInfo bookmarkInfo);

        void onModeChanged(int tabId);
    }

    protected SegmentedGroup modeGroup;
    protected Button editButton;
    protected ListView tocListView;
    protected boolean editMode;
    protected final EpubConfiguation config = EpubConfiguation.getInstant();

    private final Book book;
    private final List<BookMarkEpubInfo> bookmarks;
    private final TocActionListener listener;
    private final boolean showBookmark;
    private final String bookTitle;
    private ArrayAdapter<BookMarkEpubInfo> bookmarkAdapter;

    public TableOfContentsDialog(Context context, int currentPage, int fontSize, String bookTitle, Book book,
                                 List<BookMarkEpubInfo> bookmarks, int themeId, TocActionListener listener) {
        this(context, currentPage, fontSize, bookTitle, book, bookmarks, themeId, listener, false);
    }

    public TableOfContentsDialog(Context context, int currentPage, int fontSize, String bookTitle, Book book,
                                 List<BookMarkEpubInfo> bookmarks, int themeId, TocActionListener listener, boolean showBookmark) {
        super(context);
        this.book = book;
        this.bookTitle = bookTitle;
        this.bookmarks = bookmarks != null ? bookmarks : new ArrayList<BookMarkEpubInfo>();
        this.listener = listener;
        this.showBookmark = showBookmark;
    }

    public TableOfContentsDialog(Context context, int tabId, Book book, TocActionListener listener, boolean showBookmark) {
        this(context, tabId, 0, null, book, null, 0, listener, showBookmark);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (tocListView == null) {
            setupViews();
        }
    }

    /** Builds the contents and bookmark tabs on the dialog's layout. */
    protected void setupViews() {
        setContentView(R.layout.be);
        modeGroup = (SegmentedGroup) findViewById(R.id.nu);
        editButton = (Button) findViewById(R.id.aV);
        tocListView = (ListView) findViewById(R.id.ii);
        editButton.setVisibility(View.INVISIBLE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = !editMode;
                editButton.setText(editMode ? "Close" : "Edit");
                getBookmarkAdapter().notifyDataSetInvalidated();
            }
        });

        final List<String> titles = new ArrayList<>();
        if (book != null) {
            addTitles(book.getTableOfContents().getTocReferences(), titles);
        }
        final ArrayAdapter<String> tocAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles);
        createBookmarkAdapter();
        tocListView.setAdapter(tocAdapter);
        tocListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (tocListView.getAdapter() == getBookmarkAdapter()) {
                    BookMarkEpubInfo info = getBookmarkAdapter().getItem(position);
                    if (editMode) {
                        getBookmarkAdapter().remove(info);
                        getListener().onBookmarkDeleted(info);
                        return;
                    }
                    getListener().onBookmarkSelected(info);
                } else {
                    getListener().onTocEntrySelected(position, 1);
                }
                dismiss();
            }
        });
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                editMode = false;
                if (getListener() != null) {
                    getListener().onModeChanged(checkedId);
                }
                if (checkedId == R.id.bK) {
                    editButton.setVisibility(View.VISIBLE);
                    editButton.setText("Edit");
                    tocListView.setAdapter(getBookmarkAdapter());
                } else if (checkedId == R.id.bJ) {
                    dismiss();
                } else {
                    editButton.setVisibility(View.INVISIBLE);
                    tocListView.setAdapter(tocAdapter);
                }
            }
        });
        tocListView.setCacheColorHint(config.getBackgroundColor());
        TextView titleView = (TextView) findViewById(R.id.ro);
        titleView.setText(book != null && book.getTitle() != null ? book.getTitle() : bookTitle);
        applyInitialMode();
    }

    private static void addTitles(List<TOCReference> references, List<String> titles) {
        for (TOCReference reference : references) {
            titles.add(reference.getTitle());
        }
    }

    /** Opens on the bookmark tab when asked to, else on the contents. */
    protected void applyInitialMode() {
        if (modeGroup != null) {
            modeGroup.check(showBookmark ? R.id.bK : R.id.bI);
        }
    }

    protected void createBookmarkAdapter() {
        bookmarkAdapter = new ArrayAdapter<BookMarkEpubInfo>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(bookmarks)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                BookMarkEpubInfo info = getItem(position);
                row.setText((editMode ? "- " : "") + info.getTitleChapter() + " (" + info.getIndex() + ")");
                row.setTextColor(config.getColor());
                return row;
            }
        };
    }

    public ArrayAdapter<BookMarkEpubInfo> getBookmarkAdapter() {
        if (bookmarkAdapter == null) {
            createBookmarkAdapter();
        }
        return bookmarkAdapter;
    }

    public TocActionListener getListener() {
        return listener;
    }

    public Book getBook() {
        return book;
    }
}
