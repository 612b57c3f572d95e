package melnevex.lib.v3.request;

/**
 * Reports progress as a count out of a total.
 */
public interface RequestProgressListener 
{
	void onProgress(int downloaded, int total);	
}
