/*
 * Shows a book's contents in a dialog list and lets a segmented control switch the same ListView
 * between that list and a bookmark list. Both constructors run setupViews after the superclass
 * constructor. setupViews inflates the layout, wires the edit button and the row clicks, builds
 * the contents adapter and the bookmark adapter, and then applies the initial mode. Row clicks and
 * mode changes go out through the listener returned by getListener. The inherited editMode flag
 * decides whether a bookmark click opens that bookmark or deletes it.
 */
package melnevex.lib.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;

import melnevex.lib.R;
import melnevex.lib.data.BookMarkEpubInfo;
import melnevex.lib.v3.utils.SharedPreferenceUtils;

public class EpubTocDialog extends TableOfContentsDialog implements RadioGroup.OnCheckedChangeListener
{

    /**
     * createAdapter assigns only one of tocAdapter2 and spineAdapter. onCheckedChanged uses
     * whichever one is non-null when it switches back to the contents list.
     */
    private ArrayAdapter<TOCReference> tocAdapter2;
    private ArrayAdapter<SpineReference> spineAdapter;

    public EpubTocDialog(Context context, int tabId, int tocSize, String bookTitle, Book book, List<BookMarkEpubInfo> bookmarks, int epubType, final TocActionListener tocListener, boolean showBookmark)
    {
        super(context, tabId, tocSize, bookTitle, book, bookmarks, epubType, tocListener, showBookmark);
        setupViews();
    }

    public EpubTocDialog(Context context, int tabId, Book book, final TocActionListener tocListener, boolean showBookmark)
    {
        super(context, tabId, book, tocListener, showBookmark);
        setupViews();
    }

    @Override
    protected void setupViews()
    {
        setContentView(R.layout.be);
        modeGroup = (SegmentedGroup) findViewById(R.id.nu);
        modeGroup.setOnCheckedChangeListener(this);
        editButton = (Button) findViewById(R.id.aV);
        // The edit button starts hidden and only becomes visible in the R.id.bK branch of
        // onCheckedChanged.
        editButton.setVisibility(View.INVISIBLE);

        editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each tap flips editMode and swaps the label, so the label names what the next
                // tap will do: Edit while editing is off, Close while it is on.
                if (editMode)
                {
                    editMode = false;
                    editButton.setText("Edit");
                }
                else
                {
                    editButton.setText("Close");
                    editMode = true;
                }

                // Invalidating the bookmark adapter makes the list rebind its rows so they can
                // show the new edit mode. The contents adapters are not touched.
                getBookmarkAdapter().notifyDataSetInvalidated();
            }
        });

        tocListView = (ListView) findViewById(R.id.ii);

        // Only the contents adapter is attached here. The bookmark adapter is created now but is
        // attached later, by a mode switch.
        ArrayAdapter<?> adapter = createAdapter();
        createBookmarkAdapter();

        tocListView.setAdapter(adapter);
        tocListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The click position belongs to whichever adapter is showing. In the R.id.bK mode
                // it indexes the bookmark adapter; otherwise it indexes the contents adapter.
                if (modeGroup.getCheckedRadioButtonId() == R.id.bK)
                {
                    if (editMode)
                    {
                        // Removing the entry from the adapter updates the visible list at once,
                        // and the listener then receives the removed entry.
                        BookMarkEpubInfo info = getBookmarkAdapter().getItem(position);
                        getBookmarkAdapter().remove(info);
                        getListener().onBookmarkDeleted(info);
                        // Deleting keeps the dialog open
                        return;
                    }
                    else
                    {
                        BookMarkEpubInfo info = getBookmarkAdapter().getItem(position);
                        getListener().onBookmarkSelected(info);

                    }
                }
                else
                {
                    // The row position is passed unchanged. With the spine adapter it is a spine
                    // index; with the TOC adapter it is an index into the book's table-of-contents
                    // references.
                    getListener().onTocEntrySelected(position,  1);
                }

                // Reached for contents clicks and for bookmark selections, so the dialog closes
                // only after the listener has run.
                dismiss();
            }
        });
        // Using the configured background color as the cache color hint keeps the list's scrolling
        // cache in step with the row backgrounds.
        tocListView.setCacheColorHint(config.getBackgroundColor());
        TextView titleTextView = (TextView) findViewById(R.id.ro);
        titleTextView.setText(getBook().getTitle());

        // Called only after both adapters and the click listeners are in place.
        applyInitialMode();
    }

    private ArrayAdapter<?> createAdapter()
    {
        // When the KEY_ENABLE_TOC reading preference is true, the rows list the book's spine,
        // which is its reading-order resources. Otherwise the rows list its table-of-contents
        // references.
        if (SharedPreferenceUtils.ReadingPreferences.getValue(getContext(), SharedPreferenceUtils.ReadingPreferences.PrefKey.KEY_ENABLE_TOC))
        {
            spineAdapter = new ArrayAdapter<SpineReference>(getContext(), 0, getBook().getSpine().getSpineReferences())
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    final ViewHolder holder;
                    View result;

                    // A new row is inflated only when there is no recycled view. The holder kept
                    // in the row's tag saves repeated findViewById calls on later binds.
                    if (convertView == null)
                    {
                        holder = new ViewHolder();
                        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        result = vi.inflate(R.layout.bu, null, false);
                        holder.titleView = (TextView) result.findViewById(R.id.pK);
                        result.setTag(holder);
                    }
                    else
                    {
                        holder = (ViewHolder) convertView.getTag();
                        result = convertView;
                    }

                    // Colors are applied on every bind, not only when a row is inflated, so
                    // recycled rows also pick up the current config colors.
                    holder.titleView.setTextColor(config.getColor());
                    holder.titleView.setBackgroundColor(config.getBackgroundColor());
                    final SpineReference spineRef = this.getItem(position);
                    // The row text is the title of the spine item's resource.
                    holder.titleView.setText(spineRef.getResource().getTitle());

                    return result;
                }
            };
            return spineAdapter;
        }
        else
        {
            tocAdapter2 = new ArrayAdapter<TOCReference>(getContext(), 0, getBook().getTableOfContents().getTocReferences())
            {
                @Override
                public View getView(final int position, final View convertView, final ViewGroup parent)
                {
                    final ViewHolder holder;
                    View result;

                    if (convertView == null)
                    {
                        holder = new ViewHolder();
                        final LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        result = vi.inflate(R.layout.bu, null, false);
                        holder.titleView = (TextView) result.findViewById(R.id.pK);
                        result.setTag(holder);
                    }
                    else
                    {
                        holder = (ViewHolder) convertView.getTag();
                        result = convertView;
                    }

                    holder.titleView.setTextColor(config.getColor());
                    holder.titleView.setBackgroundColor(config.getBackgroundColor());
                    final TOCReference tocRef = this.getItem(position);
                    // The text comes from the referenced resource's title, not from a label stored
                    // on the TOC entry.
                    holder.titleView.setText(tocRef.getResource().getTitle());

                    return result;
                }

                @Override
                public int getCount()
                {
                    // A table of contents with fewer than two entries shows as an empty list. For
                    // example, 1 entry gives 0 rows, while 2 entries give 2 rows.
                    final int c = super.getCount();
                    if (c < 2)
                        return 0;

                    return c;

                }
            };
            return tocAdapter2;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id)
    {
        if (radioGroup == modeGroup)
        {
            // Every mode switch turns edit mode off, so coming back to bookmarks starts in normal
            // selection.
            editMode = false;
            // The listener hears the new id before the list changes. This includes R.id.bJ, which
            // then closes the dialog.
            if (getListener() != null)
                getListener().onModeChanged(id);

            if (id == R.id.bI)
            {
                editButton.setVisibility(View.INVISIBLE);
                // Attaching an adapter again makes the ListView rebuild its rows from that
                // adapter.
                tocListView.setAdapter(spineAdapter != null ? spineAdapter : tocAdapter2);
                tocListView.invalidate();
            }
            else if (id == R.id.bK)
            {
                // Only the bookmark mode shows the edit button, and its label is reset to Edit to
                // match editMode being false.
                editButton.setVisibility(View.VISIBLE);
                editButton.setText("Edit");
                tocListView.setAdapter(getBookmarkAdapter());
                tocListView.invalidate();
            }
            else if (id == R.id.bJ)
            {
                editButton.setVisibility(View.GONE);
                dismiss();
            }
        }
    }

    /**
     * Caches the row's title view. Both contents adapters use it because they inflate the same row
     * layout.
     */
    private static class ViewHolder
    {
        public TextView titleView;
    }
}
