package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * An item's average rating and the number of ratings at each star level.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemRatingInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonProperty("OverallRating")
    @JsonAlias("Rating")
    private float _overallrating;

    @JsonProperty("Rate1")
    private int _rate1;

    @JsonProperty("Rate2")
    private int _rate2;

    @JsonProperty("Rate3")
    private int _rate3;

    @JsonProperty("Rate4")
    private int _rate4;

    @JsonProperty("Rate5")
    private int _rate5;

    public float getOverallRating() {
        return _overallrating;
    }

    public int getRate1() {
        return _rate1;
    }

    public int getRate2() {
        return _rate2;
    }

    public int getRate3() {
        return _rate3;
    }

    public int getRate4() {
        return _rate4;
    }

    public int getRate5() {
        return _rate5;
    }
}
