/*
 * Wraps the FileInfo entries found under the JSON key items and exposes them through
 * ListContainer. The list starts empty, so a response without items yields an empty list, and
 * setList replaces the reference as given, null included.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.FileInfo;
import melnevex.lib.ookbeeme.service.ListContainer;

public class FileInfoList implements ListContainer<FileInfo> {

    @JsonProperty("items")
    private List<FileInfo> files = new ArrayList<FileInfo>();

    @Override
    public void setList(List<FileInfo> files) {
        this.files = files;
    }

    @Override
    public List<FileInfo> getList() {
        return files;
    }
}
