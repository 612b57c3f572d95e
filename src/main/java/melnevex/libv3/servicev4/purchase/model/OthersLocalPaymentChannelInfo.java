package melnevex.libv3.servicev4.purchase.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One local payment channel of an "others" purchase option (a bank, wallet or counter service):
 * the code sent to the payment server, and the name and logo shown in the channel picker.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OthersLocalPaymentChannelInfo implements Serializable {

    @JsonProperty("code") private String code;
    @JsonProperty("name") private String name;
    @JsonProperty("imageUrl") private String imageUrl;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
