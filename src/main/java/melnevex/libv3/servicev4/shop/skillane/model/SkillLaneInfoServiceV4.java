/*
 * Jackson-mapped, read-only description of one skill course: identity and text, per-platform
 * prices, preview and share media, and nested lists of parts, instructors and glances. Jackson
 * fills the private fields straight from the annotated keys, since the class has no setters, and
 * the class is marked Serializable.
 */
package melnevex.libv3.servicev4.shop.skillane.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLanePartsInfoServiceV4;

public class SkillLaneInfoServiceV4 implements Serializable {

    @JsonProperty("id")
    private String id;

    @JsonProperty("description")
    private String description;

    /**
     * All three prices stay as raw strings, with no parsing or currency handling here, so callers
     * choose which platform's price to show.
     */
    @JsonProperty("ios_price")
    private String iosPrice;

    @JsonProperty("price")
    private String price;

    @JsonProperty("preview_image")
    private String previewImage;

    @JsonProperty("preview_video")
    private String previewVideo;

    @JsonProperty("name")
    private String name;

    @JsonProperty("fb_share_img")
    private String fbShareImage;

    @JsonProperty("parts")
    private List<SkillLanePartsInfoServiceV4> parts;

    @JsonProperty("android_price")
    private String androidPrice;

    @JsonProperty("instructors")
    private List<SkillLaneInstructorsInfoServiceV4> instructors;

    @JsonProperty("highlight_img")
    private String highlightImage;

    @JsonProperty("glances")
    private List<SkillLaneGlancesInfoServiceV4> glances;

    /**
     * Primitive flags default to false when their key is absent from the JSON.
     */
    @JsonProperty("disable_intro")
    private boolean disableIntro;

    /**
     * This key is camelCase while the others are snake_case; the annotation must keep the exact
     * spelling the server sends.
     */
    @JsonProperty("isFree")
    private boolean isFree;

    /**
     * A public no-argument constructor lets Jackson create the object before it fills the fields.
     */
    public SkillLaneInfoServiceV4() {
    }

    public String getId() {
        return id;
    }

    public String getIosPrice() {
        return iosPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getFbShareImage() {
        return fbShareImage;
    }

    public List<SkillLanePartsInfoServiceV4> getParts() {
        return parts;
    }

    public String getAndroidPrice() {
        return androidPrice;
    }

    public List<SkillLaneInstructorsInfoServiceV4> getInstructors() {
        return instructors;
    }

    public String getHighlightImage() {
        return highlightImage;
    }

    public List<SkillLaneGlancesInfoServiceV4> getGlances() {
        return glances;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public String getPreviewVideo() {
        return previewVideo;
    }

    public boolean isDisableIntro() {
        return disableIntro;
    }

    public boolean isFree() {
        return isFree;
    }
}
