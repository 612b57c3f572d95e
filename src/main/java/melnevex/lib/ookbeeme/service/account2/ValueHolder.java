/*
 * Plain mutable pair of a text and a count, with no JSON annotations; text starts null and count
 * starts at 0.
 */
package melnevex.lib.ookbeeme.service.account2;

public class ValueHolder {

    private String text;
    private int count;

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount( int count )
    {
        this.count = count;
    }
}
