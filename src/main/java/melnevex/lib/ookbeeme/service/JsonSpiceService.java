package melnevex.lib.ookbeeme.service;

import android.app.Application;

import com.octo.android.robospice.SpringAndroidSpiceService;

import java.util.List;

public class JsonSpiceService extends SpringAndroidSpiceService {

    /**
     * Builds the rest template used by requests run through this service.
     */
    @Override
    public org.l.e.a.l_2 a() {
        org.l.e.a.l_2 restTemplate = new org.l.e.a.l_2();
        org.l.c.b.b.c_2 messageConverter = new org.l.c.b.b.c_2();
        org.l.c.b.c_2 gsonMessageConverter = new org.l.c.b.c_2();
        org.l.c.b.i_2 stringMessageConverter = new org.l.c.b.i_2();
        org.l.c.b.b.a_2 bufferedImageMessageConverter = new org.l.c.b.b.a_2();
        // The list returned by the template is extended in place and set back, so these four
        // converters follow whatever converters the template already holds, in this order.
        List messageConverters = restTemplate.c();
        messageConverters.add(messageConverter);
        messageConverters.add(gsonMessageConverter);
        messageConverters.add(stringMessageConverter);
        messageConverters.add(bufferedImageMessageConverter);
        restTemplate.b(messageConverters);

        return restTemplate;
    }

    @Override
    public com.octo.android.robospice.d.b_2 a(Application app) throws com.octo.android.robospice.d.b.a_2 {
        com.octo.android.robospice.d.b_2 cacheManager = new com.octo.android.robospice.d.b_2();
        com.octo.android.robospice.d.g.a.b.b_2 cacheService = new com.octo.android.robospice.d.g.a.b.b_2(app);
        cacheManager.a(cacheService);
        return cacheManager;
    }
}
