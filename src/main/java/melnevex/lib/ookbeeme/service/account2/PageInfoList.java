/*
 * Wraps the PageInfo entries found under the JSON key items and exposes them through
 * ListContainer. The list starts empty, so a response without items yields an empty list; setList
 * stores whatever reference it is given.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.ookbeeme.service.ListContainer;

public class PageInfoList implements ListContainer<PageInfo> {

    @JsonProperty("items")
    private List<PageInfo> pageInfos = new ArrayList<PageInfo>();

    @Override
    public void setList(List<PageInfo> pageInfos) {
        this.pageInfos = pageInfos;
    }

    @Override
    public List<PageInfo> getList() {
        return pageInfos;
    }
}
