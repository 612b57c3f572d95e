package melnevex.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Combined multiple Adapter for ListView including header and items.
 * 
 */
public class SectionedListAdapter extends BaseAdapter implements SectionIndexer {
  /**
   * Insertion order of this map is the display order; headers, positions and view types all depend
   * on it.
   */
  public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
  public final ArrayAdapter<String> headerAdapter;
  /**
   * Flat position of each section header, recorded when the section is added.
   */
  private HashMap<String, Integer> sectionPositions;
  private ArrayList<String> sectionNames;

  public static final int VIEW_TYPE_HEADER = 0;

  public SectionedListAdapter(Context context) {
    sectionPositions = new HashMap<String, Integer>();
    headerAdapter = new ArrayAdapter<String>(context,
        melnevex.lib.R.layout.section_header);
  }

  public SectionedListAdapter(Context context, ArrayAdapter<String> header) {
    sectionPositions = new HashMap<String, Integer>();
    headerAdapter = header;
  }

  /**
   * The data map is ignored; sections must still be added with addSection.
   */
  public SectionedListAdapter(Context context, Map<Character, List<String>> data) {
    sectionPositions = new HashMap<String, Integer>();
    headerAdapter = new ArrayAdapter<String>(context,
        melnevex.lib.R.layout.section_header);
  }

  /**
   * add group to list view. this method will combine adapter with sample
   * ArrayAdapter.
   * 
   * @param section
   *          name of section
   * @param adapter
   *          - group adapter
   */
  public void addSection(String section, Adapter adapter) {
    // Position is taken before the new section is counted, so it points at the new header.
    // Example: sections with 3 and 2 items give 4 + 3 = 7, so the third header sits at 7.
    int pos = getCount();
    sectionPositions.put(section, pos);
    // Header adapter index must match the section's order in the map; adding the same name twice
    // appends a second header while the map keeps one entry.
    headerAdapter.add(section);
    this.sections.put(section, adapter);
  }

  @Override
  public int getSectionForPosition(int position) {
    return 0;
  }

  /**
   * Each section spans one header row plus its items; position 0 within a section is the header
   * name.
   */
  @Override
  public Object getItem(int position) {
    for (Object section : this.sections.keySet()) {
      Adapter adapter = sections.get(section);
      int size = adapter.getCount() + 1;

      // Check if position inside this section
      if (position == 0)
        return section;
      if (position < size)
        return adapter.getItem(position - 1);

      // Otherwise jump into next section
      position -= size;
    }
    // Positions past the last section yield null.
    return null;
  }

  @Override
  public int getCount() {
    // Total together all sections, plus one for each section header
    int total = 0;
    for (Adapter adapter : this.sections.values())
      total += adapter.getCount() + 1;
    return total;
  }

  /**
   * Headers take type 0; each section's types follow in order. Example: two sections with one type
   * each give 3 types.
   */
  @Override
  public int getViewTypeCount() {
    // Assume that headers count as one, then total all sections
    int total = 1;
    for (Adapter adapter : this.sections.values())
      total += adapter.getViewTypeCount();
    return total;
  }

  @Override
  public int getItemViewType(int position) {
    // Offsets start at 1 so section types never collide with the header type 0.
    int type = 1;
    for (Object section : this.sections.keySet()) {
      Adapter adapter = sections.get(section);
      int size = adapter.getCount() + 1;

      // Check if position inside this section
      if (position == 0)
        return VIEW_TYPE_HEADER;
      if (position < size)
        return type + adapter.getItemViewType(position - 1);

      // Otherwise jump into next section
      position -= size;
      type += adapter.getViewTypeCount();
    }
    // -1 for out-of-range positions, which the list view treats as a type it does not recycle.
    return -1;
  }

  public boolean isHeaderEnabled() {
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    return (getItemViewType(position) != VIEW_TYPE_HEADER);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Counts sections passed so the header adapter can be asked for the matching header row.
    int sectionnum = 0;
    for (Object section : this.sections.keySet()) {
      Adapter adapter = sections.get(section);
      int size = adapter.getCount() + 1;

      // Check if position inside this section
      if (position == 0)
        return headerAdapter.getView(sectionnum, convertView, parent);
      if (position < size)
        return adapter.getView(position - 1, convertView, parent);

      // Otherwise jump into next section
      position -= size;
      sectionnum++;
    }
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getPositionForSection(int section) {
    // Throws on unboxing if the header name was never recorded through addSection.
    return sectionPositions.get(headerAdapter.getItem(section));
  }

  @Override
  public Object[] getSections() {
    return sections.keySet().toArray();
  }

}
