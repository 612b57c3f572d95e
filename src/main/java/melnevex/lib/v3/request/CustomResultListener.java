/*
 * Declares a callback that turns a value of type T into a RequestResult.
 */
package melnevex.lib.v3.request;

public interface CustomResultListener<T>
{
	public RequestResult onSucceedResult(T value);	 
}
