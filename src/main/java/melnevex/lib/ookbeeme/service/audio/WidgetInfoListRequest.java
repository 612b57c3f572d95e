/*
 * Request that GETs the constructor's URL through the custom-header REST template and maps the
 * body to WidgetInfoList. loadDataFromNetwork delegates to fetchWidgetInfoList, which can also be
 * called directly.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class WidgetInfoListRequest extends MelnevexSpiceRequest<WidgetInfoList> {

    public WidgetInfoListRequest(String url) {
        super(url, WidgetInfoList.class);
    }

    @Override
    public WidgetInfoList loadDataFromNetwork() throws Exception {
        return fetchWidgetInfoList();
    }

    public WidgetInfoList fetchWidgetInfoList() throws Exception {

        return getCustomHeaderRest().getForObject(
                getUrl(), WidgetInfoList.class);

    }
}
