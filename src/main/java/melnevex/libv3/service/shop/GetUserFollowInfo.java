package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * One thing the user follows (an author, publisher or magazine), by code, id, name and type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserFollowInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonProperty("Id")
    private int _id;

    @JsonProperty("Code")
    private String _code;

    @JsonProperty("Name")
    private String _name;

    @JsonProperty("Type")
    private int _type;

    public int getId() {
        return _id;
    }

    public void setId(int value) {
        this._id = value;
    }

    public String getCode() {
        return _code;
    }

    public void setCode(String value) {
        this._code = value;
    }

    public String getName() {
        return _name;
    }

    public void setName(String value) {
        this._name = value;
    }

    public int getType() {
        return _type;
    }

    public void setType(int value) {
        this._type = value;
    }
}
