/*
 * Holds the reader background colour as an int, reachable through the accessors or the public
 * field.
 */
package melnevex.lib.v3.reader.pdf;

public class ReaderPDFConfigInfo
{
	public void setReaderBGColor( int color )
	{
		this._bgColor = color;
	}

	public int getReaderBGColor()
	{
		return _bgColor;
	}

	public int _bgColor;

	public void ReaderConfigInfo()
	{
	}
}
