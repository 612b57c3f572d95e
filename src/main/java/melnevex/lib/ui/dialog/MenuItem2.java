/*
 * Data holder for one menu entry: count, icon, label, item id, click listener and checked flag.
 * Every field except count has a getter and a setter.
 */
package melnevex.lib.ui.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

public class MenuItem2
{
    /**
     * There is no setter for count. It is fixed by the int constructor and is 0 from the other
     * constructors.
     */
    private int count;
    private Drawable icon;
    private String label;
    /**
     * Stays -1 until setItemId is called.
     */
    private int itemId = -1;
    private View.OnClickListener clickListener;
    /**
     * Starts unchecked.
     */
    private boolean checked = false;

    public MenuItem2()
    {
    }

    public MenuItem2(int count)
    {
        this.count = count;
    }

    public MenuItem2(Drawable icon)
    {
        this.icon = icon;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }

    public Drawable getIcon()
    {
        return icon;
    }

    public int getCount()
    {
        return count;
    }

    public void setItemId(int itemId)
    {
        this.itemId = itemId;
    }

    public int getItemId()
    {
        return itemId;
    }


    public void setClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public View.OnClickListener getClickListener()
    {
        return clickListener;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }
}
