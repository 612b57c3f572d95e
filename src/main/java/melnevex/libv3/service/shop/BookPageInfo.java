package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * One page of a book as the store lists it; no page field is read yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookPageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
