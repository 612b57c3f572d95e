package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Short entry of a magazine issue or book in a channel's list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaMagazineIssueInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonProperty("Code")
    private String _code;

    public String getCode() {
        return _code;
    }
}
