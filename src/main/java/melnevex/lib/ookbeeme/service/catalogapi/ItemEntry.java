package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of an {@link ItemHolder}; no field of it is read by the app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemEntry {
}
