package melnevex.libv3;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of the shop service's replies: each subclass binds its payload under the reply's own key
 * and hands it out through getResult. Keys a subclass does not map are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseRequestResult<T> {

    public abstract T getResult();
}
