/*
 * Payload that lists the authorized devices; the list starts empty, so a reply without "items"
 * still yields a list.
 */
package app.evtetix.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedDevicesData {
    @JsonProperty("items")
    private List<AuthorizedDevice> items = new ArrayList<AuthorizedDevice>();

    public List<AuthorizedDevice> getItems() {
        return items;
    }
}
