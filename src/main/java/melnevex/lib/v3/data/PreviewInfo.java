package melnevex.lib.v3.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** One preview page of an issue: its page number (file id) and the address of its image. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PreviewInfo {

    @JsonProperty("FileId")
    private String fileId;

    @JsonProperty("PrimaryUrl")
    private String primaryUrl;

    public String getFileId() {
        return fileId;
    }

    public String getPrimaryUrl() {
        return primaryUrl;
    }
}
