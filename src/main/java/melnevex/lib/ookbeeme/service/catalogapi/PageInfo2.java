/*
 * Serializable holder for a page count read from the JSON key pageCount; it has no setter.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PageInfo2  implements Serializable {

    @JsonProperty("pageCount")
    private int pageCount;

    public int getPageCount() {
        return pageCount;
    }

}
