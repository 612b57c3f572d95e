/*
 * Configures the RoboSpice service that runs this library's Spring Android requests. Each request
 * it executes gets a RestTemplate with extra JSON, form and string converters, and its results are
 * cached as JSON files through a Jackson persister bound to the application.
 */
package melnevex.lib.ookbeeme.service;

import android.app.Application;

import com.octo.android.robospice.SpringAndroidSpiceService;

import java.util.List;

public class JsonSpiceService extends SpringAndroidSpiceService {

    @Override
    public org.springframework.web.client.RestTemplate createRestTemplate() {
        org.springframework.web.client.RestTemplate restTemplate = new org.springframework.web.client.RestTemplate();
        org.springframework.http.converter.json.MappingJacksonHttpMessageConverter messageConverter = new org.springframework.http.converter.json.MappingJacksonHttpMessageConverter();
        org.springframework.http.converter.FormHttpMessageConverter gsonMessageConverter = new org.springframework.http.converter.FormHttpMessageConverter();
        org.springframework.http.converter.StringHttpMessageConverter stringMessageConverter = new org.springframework.http.converter.StringHttpMessageConverter();
        org.springframework.http.converter.json.GsonHttpMessageConverter bufferedImageMessageConverter = new org.springframework.http.converter.json.GsonHttpMessageConverter();
        // The new converters are appended after the RestTemplate's defaults. RestTemplate uses the
        // first converter in the list that can handle a type, so the defaults are tried first and
        // these act as fallbacks in this order.
        List messageConverters = restTemplate.getMessageConverters();
        messageConverters.add(messageConverter);
        messageConverters.add(gsonMessageConverter);
        messageConverters.add(stringMessageConverter);
        messageConverters.add(bufferedImageMessageConverter);
        restTemplate.setMessageConverters(messageConverters);

        return restTemplate;
    }

    /**
     * Results are persisted with Jackson in the application's cache storage, so cached types must
     * be Jackson-serializable.
     */
    @Override
    public com.octo.android.robospice.persistence.CacheManager createCacheManager(Application app) throws com.octo.android.robospice.persistence.exception.CacheCreationException {
        com.octo.android.robospice.persistence.CacheManager cacheManager = new com.octo.android.robospice.persistence.CacheManager();
        com.octo.android.robospice.persistence.springandroid.json.jackson.JacksonObjectPersisterFactory cacheService = new com.octo.android.robospice.persistence.springandroid.json.jackson.JacksonObjectPersisterFactory(app);
        cacheManager.addPersister(cacheService);
        return cacheManager;
    }
}
