/*
 * JSON wrapper whose "data" array maps to AudioPackageInfo items, exposed through ListContainer.
 * The list starts empty, so getList returns non-null unless setList(null) was called.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class AudioBookListData implements ListContainer<AudioPackageInfo> {

    @JsonProperty("data")
    private List<AudioPackageInfo> items = new ArrayList<AudioPackageInfo>();

    @Override
    public void setList(final List<AudioPackageInfo> list) {
        items = list;
    }

    @Override
    public List<AudioPackageInfo> getList() {
        return items;
    }
}
