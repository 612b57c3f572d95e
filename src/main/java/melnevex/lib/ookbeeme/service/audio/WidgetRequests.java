/*
 * Builds catalog-side requests for widget categories, a single category, a widget, audio detail,
 * search and sharing. Each method reads MelnevexConfig's effective app code at call time, appends
 * it to ServiceUrls' audio catalog base, and wraps the finished URL in a request object without
 * running it.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.request.ServiceUrls;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.ApplicationSetting;

public class WidgetRequests {

    /**
     * The methods below append either "/app/" or "app/" to this base.
     */
    private String getBaseUrl() {
        return ServiceUrls.getAudioCatalogUrl();
    }

    public SpringAndroidSpiceRequest<WidgetListResponse> getWidgetCategories(final String needless) {
        // The app code is read on every call, so a config change affects the next request built.
        String us = MelnevexConfig.getInstance().getEffectiveAppCode();
        String url = getBaseUrl() + "/app/" + us + "/widget/category";

        return new WidgetListRequest(url);
    }

    public SpringAndroidSpiceRequest<WidgetPromotionListResponse> getWidgetCategory(final String akey, final String categoryId) {
        String us = MelnevexConfig.getInstance().getEffectiveAppCode();

        String url = getBaseUrl() + "/app/" + us + "/widget/category/" + categoryId;
        return new AudioCatalogRequest(url);
    }

    public SpringAndroidSpiceRequest<RankedAudioBookListResponse> getWidget(final String akey, final String widgetId) {
        String us = MelnevexConfig.getInstance().getEffectiveAppCode();

        String url = getBaseUrl() + "/app/" + us + "/widget/" + widgetId;
        RankedAudioBookListRequest request = new RankedAudioBookListRequest(url);

        return request;
    }

    public SpringAndroidSpiceRequest<AudioBookDetailResponse> getAudio(final String token, final String audioId) {
        String us = MelnevexConfig.getInstance().getEffectiveAppCode();
        String url = getBaseUrl() + "/app/" + us + "/audio/" + audioId;
        return new AudioBookDetailRequest(url);

    }

    public SpringAndroidSpiceRequest<AudioBookList> searchWidgets(final String keyword, final String intent, final int from, final int batchCount) {
        String us = MelnevexConfig.getInstance().getEffectiveAppCode();
        // Paging is by offset and count: from 20 with batchCount 10 appends "&start=20&length=10".
        String url = getBaseUrl() + "app/" + us + "/widget/search?keyword=" + keyword
                + "&start=" + from + "&length=" + batchCount;

        // "&hideMature=true" is added only when a context exists and parental control is enabled;
        // with no context the parameter is left off.
        if (MelnevexConfig.getInstance().getContext() != null && ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext())) {
            url += "&hideMature=true";
        }

        return new BookmarkRequest(url);

    }

    public SpringAndroidSpiceRequest<BannerListResponse> getShareAudio(final String audioId, final String needless) {
        String us = MelnevexConfig.getInstance().getEffectiveAppCode();

        // The URL is final so that the anonymous request can capture it.
        final String url = getBaseUrl() + "app/" + us + "/audio/share/" + audioId;
        return new SpringAndroidSpiceRequest<BannerListResponse>(BannerListResponse.class) {
            @Override
            public BannerListResponse loadDataFromNetwork() throws Exception {
                return fetch();
            }

            public BannerListResponse fetch() throws Exception {
                // This request fetches with SpringAndroidSpiceRequest's getRestTemplate() rather
                // than the getCustomHeaderRest() used by the request classes in this package.
                return getRestTemplate().getForObject(
                        url, BannerListResponse.class);
            }
        };
    }
}
