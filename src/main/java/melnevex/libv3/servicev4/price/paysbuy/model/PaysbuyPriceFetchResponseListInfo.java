package melnevex.libv3.servicev4.price.paysbuy.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The priced products of a price fetch under "items"; empty when the key is absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaysbuyPriceFetchResponseListInfo {

    @JsonProperty("items")
    private List<PaysbuyPriceFetchResponseInfo> items = new ArrayList<>();

    public List<PaysbuyPriceFetchResponseInfo> getItems() {
        return items;
    }
}
