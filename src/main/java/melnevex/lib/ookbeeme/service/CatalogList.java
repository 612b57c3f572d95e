package melnevex.lib.ookbeeme.service;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.catalogapi.Catalog;

/**
 * list of catalog returned from server.
 *
 */
public class CatalogList implements ListContainer<Catalog> {
    /**
     * Filled from json by Jackson; stays 0 when the server omits it.
     */
    @JsonProperty("defaultCatalogIndex") private int defaultCatalogIndex;
    /**
     * Starts empty so getList is non-null until setList stores another list, which may be null.
     */
    @JsonProperty("catalogs") private List<Catalog> catalogs = new ArrayList<Catalog>();

    /**
     * Instantiates a new CatalogList.
     */
    public CatalogList() {

    }

    /**
     * Gets default catalog index.
     *
     * @return the default catalog index
     */
    public int getDefaultCatalogIndex() {
        return defaultCatalogIndex;
    }

    @Override
    public void setList(List<Catalog> list) {
        this.catalogs = list;
    }

    @Override
    public List<Catalog> getList() {
        return catalogs;
    }
}
