/*
 * Wraps a ContentFormat. The title and index are read from it on every call, from its display name
 * and its code, so they follow any change to that object.
 */
package melnevex.lib.ui;

import melnevex.lib.download.ContentFormat;

public class PickerItem
{
    private String title;
    private int index;
    private ContentFormat info;

    public PickerItem(ContentFormat f)
    {
        this.title = title;
        this.index = index;
        this.info = f;
    }

    public String getTitle()
    {
        return info.getDisplayName();
    }

    public int getIndex()
    {
        return info.getCode();
    }


    public ContentFormat getInfo()
    {
        return info;
    }


}
