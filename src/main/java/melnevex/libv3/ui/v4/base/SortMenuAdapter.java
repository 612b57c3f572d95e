/*
 * Base adapter for a row of sort buttons, each showing a default, descending or ascending look. It
 * creates holders from item_sort_menu, and subclasses supply the binding, click behaviour and item
 * count. Each holder keeps its own sortState, so the subclass decides when to switch it.
 */
package melnevex.libv3.ui.v4.base;
import melnevex.libv3.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.IntDef;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;


public abstract class SortMenuAdapter extends RecyclerView.Adapter<SortMenuAdapter.SortViewHolder> {
  /**
   * The three allowed state values, checked at compile time through SortState.
   */
  public static final int STATE_DEFAULT = 1;
  public static final int STATE_DESC = 2;
  public static final int STATE_ASC = 3;

  @Override
  public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createSortViewHolder(parent, viewType);
  }

  public SortViewHolder createSortViewHolder(ViewGroup parent, int viewType) {
    return new SortViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_menu, parent, false));
  }

  public class SortViewHolder extends RecyclerView.ViewHolder {
    Button button;
    int sortState = STATE_DEFAULT;
    private View.OnClickListener clickListener;

    public SortViewHolder(View itemView) {
      super(itemView);
      button = (Button) itemView.findViewById(R.id.sort_button);
      setSortState(STATE_DEFAULT);
      // The button forwards clicks to whatever listener was set last, so rebinding replaces the
      // handler instead of adding another.
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (clickListener != null) {
            clickListener.onClick(v);
          }
        }
      });

    }

    /**
     * Default uses the plain background and style with no icon. Either selected state uses the
     * selected background and style, with an arrow for the direction on the right. Text size 14 is
     * set first, so a size defined in the text appearance style overrides it.
     */
    public void setSortState(@SortState int sortState) {
      this.sortState = sortState;
      button.setTextSize(14);
      if (sortState == STATE_DEFAULT) {
        button.setBackgroundResource(R.drawable.bg_sort_button_default);
          TextViewCompat.setTextAppearance(button, R.style.sort_button_text_default);
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      } else {
        button.setBackgroundResource(R.drawable.bg_sort_button_selected);
          TextViewCompat.setTextAppearance(button, R.style.sort_button_text_selected);
        if (sortState == STATE_ASC) {
          button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_asc, 0);
        } else if (sortState == STATE_DESC) {
          button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_desc, 0);
        }
      }
    }

    public int getSortState() {
      return sortState;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
      this.clickListener = clickListener;
    }
  }

  /**
   * Source retention means lint and the IDE check these values, but the annotation is absent at
   * run time.
   */
  @IntDef({STATE_DEFAULT, STATE_DESC, STATE_ASC})
  @Retention(RetentionPolicy.SOURCE)
  public @interface SortState {
  }
}
