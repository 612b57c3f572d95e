/*
 * Feeds audio books to a list with sticky letter headers and a fast-scroll section index. The
 * constructor and updateData scan the titles for where the first character changes, store those
 * start positions, and take one letter from each start. The section methods read only those two
 * arrays, and the row and header views reuse their child views through holder tags. The scan
 * compares neighbouring titles only, so a letter that shows up in two separate runs gives two
 * sections.
 */
package melnevex.libv3.ui.audio;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.appconfig.AppConfig;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.libv3.ItemActionListener;
import melnevex.libv3.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AlphabetListAdapter extends BaseAdapter implements SectionIndexer,
        StickyListHeadersAdapter {

    private final Context context;
    /**
     * Index of the first item of each section, in ascending order; null while the list is empty.
     */
    private int[] sectionPositions;
    /**
     * First title character of each section, kept parallel to sectionPositions.
     */
    private Character[] sectionLetters;
    private List<AudioBookInfo> items = new ArrayList<>();

    private LayoutInflater inflater;
    private ItemActionListener listener;

    private int displayMode;
    private int styleId;
    private boolean enabled;

    public AlphabetListAdapter(Context context, List<AudioBookInfo> items, ItemActionListener listener,
                               int displayMode, int styleId, boolean enabled) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        this.displayMode = displayMode;
        this.styleId = styleId;
        this.enabled = enabled;
        // An empty list leaves both section arrays null, because the scans below read item 0.
        if (!items.isEmpty()) {
            sectionPositions = findSectionStarts();
            sectionLetters = buildSectionLetters();
        }
    }

    /**
     * Adds a start each time a title's first character differs from the previous run's. For
     * example, "Apple", "Ant", "Bee", "Cat", "Cow" gives {0, 2, 3}. Needs a non-empty list and
     * non-empty titles, since charAt(0) throws otherwise; characters are compared as they are, so
     * 'a' and 'A' start separate sections.
     */
    private int[] findSectionStarts() {
        char sectionStart = items.get(0).getTitle().charAt(0);
        ArrayList<Integer> positions = new ArrayList<Integer>();
        positions.add(0);
        for (int i = 1; i < items.size(); i++) {
            if (items.get(i).getTitle().charAt(0) != sectionStart) {
                sectionStart = items.get(i).getTitle().charAt(0);
                positions.add(i);
            }
        }
        int[] result = new int[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            result[i] = positions.get(i);
        }
        return result;
    }

    /**
     * Must run after sectionPositions is set. With {0, 2, 3} from the titles above it gives {'A',
     * 'B', 'C'}.
     */
    private Character[] buildSectionLetters() {
        Character[] letters = new Character[sectionPositions.length];
        for (int i = 0; i < sectionPositions.length; i++) {
            letters[i] = items.get(sectionPositions[i]).getTitle().charAt(0);
        }
        return letters;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable once the list changes.
        return position;
    }

    class HeaderHolder {
        TextView letter;
    }

    class ItemHolder {
        RelativeLayout container;
        TextView title;
        TextView subtitle;
        ProgressBar progressBar;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new ItemHolder();
            view = inflater.inflate(R.layout.item_audio_alphabet, parent, false);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
            holder.container = (RelativeLayout) view.findViewById(R.id.layout_item);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_item);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        // A recycled row may still show its bar, so it is hidden on every bind.
        holder.progressBar.setVisibility(View.GONE);

        if (AppConfig.useListStyles) {
            if (displayMode == 2) {

            } else {

            }
        } else {
        }
        if (items.size() == 0) return view;
        // Only the title is bound; the subtitle and container keep whatever the layout or a
        // recycled row holds.
        holder.title.setText(items.get(position).getTitle());
        return view;

    }

    @SuppressWarnings("deprecation")
    private void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16)
            view.setBackground(drawable);
        else
            view.setBackgroundDrawable(drawable);
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        final HeaderHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new HeaderHolder();
            view = inflater.inflate(R.layout.header_audio_alphabet, parent, false);
            holder.letter = (TextView) view.findViewById(R.id.tv_header);
            view.setTag(holder);
        } else {
            holder = (HeaderHolder) view.getTag();
        }

        // set header text as first char in name
        char headerChar = items.get(position).getTitle().subSequence(0, 1).charAt(0);
        String letform = String.valueOf(headerChar).concat("\n");
        if(headerChar%2==0)
            letform = String.valueOf(headerChar).concat("\n");
        holder.letter.setText(letform.toUpperCase());
        return view;

    }

    @Override
    public long getHeaderId(int position) {
        // Upper-casing makes "apple" and "Ant" share one header, even though findSectionStarts
        // puts them in different sections.
        return Character.toUpperCase(items.get(position).getTitle().subSequence(0, 1).charAt(0));
    }

    @Override
    public int getPositionForSection(int section) {
        // Clamps out-of-range sections to the first or last one. With positions {0, 2}, section 5
        // maps to item 2 and section -1 to item 0. Throws while the adapter holds an empty list,
        // since sectionPositions is then null.
        if (section >= sectionPositions.length) {
            section = sectionPositions.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionPositions[section];
    }

    /**
     * Returns the index of the last section that starts at or before the position. With {0, 2, 3},
     * position 1 stops at i = 1 and returns 0, and position 4 passes every start and returns 2. A
     * negative position returns -1.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sectionPositions.length; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        return sectionPositions.length - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionLetters;
    }


    /**
     * The new list is stored even when empty; an empty one keeps the old mode and style, drops the
     * sections, as a new adapter made with an empty list has none, and announces the change.
     */
    public void updateData(List<AudioBookInfo> books, int mode, int style) {
        this.items = books;
        if(items.isEmpty()) {
            sectionPositions = null;
            sectionLetters = null;
            notifyDataSetChanged();
            return;
        }
        this.displayMode = mode;
        this.styleId = style;
        // Order matters, since buildSectionLetters reads the new sectionPositions.
        sectionPositions = findSectionStarts();
        sectionLetters = buildSectionLetters();
        notifyDataSetChanged();
    }


}
