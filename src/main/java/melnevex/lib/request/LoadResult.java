/*
 * Holds one loaded value, set only in the constructor; it may be null.
 */
package melnevex.lib.request;

public class LoadResult<E>{
	private E value;
	public E getValue(){return value;}
	public LoadResult(E value) {
		this.value = value;
	}
}
