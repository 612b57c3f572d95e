/*
 * Fetches bookmarks with a GET on the given URL and binds the body to AudioBookList.
 * loadDataFromNetwork returns that object unchanged.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class BookmarkRequest extends MelnevexSpiceRequest {

	public BookmarkRequest(String url) {
		super(url, AudioBookList.class);
	}

	public AudioBookList fetchBookmark() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(),
				AudioBookList.class, new Object[] {});
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchBookmark();
	}
}
