/*
 * Holds the book viewer payload from JSON: a metadata URL, a viewer config and the page list. The
 * page list is exposed through the ListContainer accessors, and isViewerConfigEnabled reports the
 * config's rtl flag.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.ookbeeme.service.ListContainer;

public class BookViewerInfo implements ListContainer<PageInfo>
{
    @JsonProperty("metadataUrl")
    private String metadataUrl;

    @JsonProperty("viewerConfig")
    private RtlInfo viewerConfig;

    @JsonProperty("pages")
    private List<PageInfo> pages = new ArrayList<PageInfo>();

    @Override
    public void setList(List<PageInfo> pages)
    {
        this.pages = pages;
    }

    @Override
    public List<PageInfo> getList()
    {
        return pages;
    }

    public String getMetadataUrl()
    {
        return metadataUrl;
    }

    public boolean isViewerConfigEnabled()
    {
        // A viewerConfig key missing from the JSON leaves the field null, which reads as false
        // instead of throwing.
        return viewerConfig != null ? viewerConfig.isRtl() : false;
    }
}
