/*
 * Names the product behind a widget by its kind, its id and a magazine code. Jackson reads each
 * one as a string, and the getters return them unchanged.
 */
package melnevex.libv3.servicev4.shop.search.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class WidgetProductInfo implements Serializable {
 @JsonProperty("kind")
 private String kind;
 @JsonProperty("id")
 private String id;
 @JsonProperty("magazineCode")
 private String magazineCode;

    public String getKind() {
        return kind;
    }

    public String getId() {
        return id;
    }

    public String getMagazineCode() {
        return magazineCode;
    }
}
