/*
 * Jackson-mapped container whose items key fills the PriceInfo2 list exposed through
 * ListContainer; it starts empty, so a reply without that key yields an empty list.
 */
package melnevex.lib.ookbeeme.service.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

/**
 * List of product prices
 */
public class ProductPriceList implements ListContainer<PriceInfo2> {
    @JsonProperty("items")
    private List<PriceInfo2> items = new ArrayList<>();

    @Override
    public void setList(List<PriceInfo2> items) {
        this.items = items;
    }

    @Override
    public List<PriceInfo2> getList() {
        return items;
    }
}
