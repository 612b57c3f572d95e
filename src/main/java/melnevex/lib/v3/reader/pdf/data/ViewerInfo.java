/*
 * Pairs a position with a full flag, both fixed at construction.
 */
package melnevex.lib.v3.reader.pdf.data;

public class ViewerInfo {
	int _position;
	boolean _isFull;

	public ViewerInfo(int position, boolean isFull) {
		this._position = position;
		this._isFull = isFull;
	}
}
