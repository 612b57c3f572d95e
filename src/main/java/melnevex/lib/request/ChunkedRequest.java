/*
 * Holds a list of code batches that splitIntoBatches fills in steps of 24, along with an API
 * client and a key; start2 and cleanup do nothing here.
 */
package melnevex.lib.request;

import java.util.ArrayList;
import java.util.List;

public class ChunkedRequest<E> extends ProgressLoader<E> {

	protected List<List<String>> batches = new ArrayList<List<String>>();
	AccountApiClient api;
	String key = "";
	TaskQueue subLoader;

	public ChunkedRequest(AccountApiClient api, String key) {
		this.api = api;
		this.key = key;
	}

	@Override
	protected void start2() {

	}


	// Splits the codes into consecutive sublists of at most 24 entries.
	protected void splitIntoBatches(List<String> contentCodes) {
		int total = contentCodes.size();
		// This is the ceiling of total / 24: 50 codes give 2 + 1 = 3 batches, [0,24), [24,48) and
		// [48,50); an empty list gives none.
		int loopCount = total / 24 + (total % 24 == 0 ? 0 : 1);

		int startIndex = 0;
		int endIndex = 0;
		for (int i = 0; i < loopCount; i++) {

			endIndex = startIndex + 24;
			if (endIndex > total) {
				endIndex = total;
			}
			List<String> mySubList = contentCodes.subList(startIndex, endIndex);
			startIndex = endIndex;
			batches.add(mySubList);
		}
	}

	@Override
	protected void cleanup() {
		
	}

}
