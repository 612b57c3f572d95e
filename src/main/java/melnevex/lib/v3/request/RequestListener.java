/*
 * Callback invoked with the request and its result when a request finishes.
 */
package melnevex.lib.v3.request;

public interface RequestListener
{
	void didFinishWithResult(RequestContext request, RequestResult result);
}
