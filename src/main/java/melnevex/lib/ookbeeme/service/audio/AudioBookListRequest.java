/*
 * Request that GETs the constructor's URL through the custom-header REST template and maps the
 * body to AudioBookList. loadDataFromNetwork only delegates to fetchList, so fetchList can also be
 * called directly.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class AudioBookListRequest extends MelnevexSpiceRequest<AudioBookList> {

    public AudioBookListRequest(String url) {
        super(url, AudioBookList.class);
    }

    @Override
    public AudioBookList loadDataFromNetwork() throws Exception {
        return fetchList();
    }

    public AudioBookList fetchList() throws Exception {

        return getCustomHeaderRest().getForObject(
                getUrl(), AudioBookList.class);

    }
}
