/*
 * Overrides HttpMessageConverterExtractor so that extraction ignores the response type and
 * converters passed in. extractData hands the response to parseResponse, which reads the whole
 * body and returns a new AuthorInfoService2.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.io.IOException;
import java.util.List;

import melnevex.lib.AppUtils;

public class RawResponseExtractor extends org.springframework.web.client.HttpMessageConverterExtractor {

    public RawResponseExtractor(Class<?> responseType, List<org.springframework.http.converter.HttpMessageConverter<?>> messageConverters) {
        super(responseType, messageConverters);
    }

    @Override
    public Object extractData(org.springframework.http.client.ClientHttpResponse response) throws IOException {
        return parseResponse(response);
    }


    // consumes the response body and returns an empty result
    public AuthorInfoService2 parseResponse(org.springframework.http.client.ClientHttpResponse response) throws IOException {
        byte[] mResponse = AppUtils.readAllBytes(response.getBody());
        // Without a charset argument, the String constructor decodes with the platform default
        // charset.
        String st = new String(mResponse);
        AuthorInfoService2 auth = new AuthorInfoService2();
        PageInfoList pagInfoList = new PageInfoList();

        return auth;


    }
}
