package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One book of a {@link BookItemList}; no field of it is read by the app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookItem {
}
