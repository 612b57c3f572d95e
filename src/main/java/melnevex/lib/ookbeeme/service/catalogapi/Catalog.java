/*
 * Holds one catalog's metadata as Jackson binds it from JSON: naming and locale fields, repository
 * URLs for items, banners, magazines and books, a list of sections, and nested catalogs for
 * magazines, books, audio and Disney books. The nested catalogs are themselves Catalog subclasses,
 * so the same shape can repeat one level down. Accessors are plain, except that the country code
 * is never returned as null.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalog object.
 */
public class Catalog {

    @JsonProperty("countryCode")
    private String countryCode;
    @JsonProperty("name")

    private String name;

    @JsonProperty("displayText")
    private String displayText;

    @JsonProperty("localeId")
    private String localeId;


    /**
     * Starts as an empty list so getItemGroups does not return null when the JSON omits this key.
     */
    @JsonProperty("itemGroups")
    private List<CatalogSection> itemGroups = new ArrayList<>();
    /**
     * The banner, magazine and book repository URLs have getters only, so they get values only
     * through the annotated private fields.
     */
    @JsonProperty("itemRepositoryUrl")
    private String itemRepositoryUrl;

    @JsonProperty("bannerRepositoryUrl")
    private String bannerRepositoryUrl;

    @JsonProperty("magazineItemRepositoryUrl")
    private String magazineItemRepositoryUrl;

    @JsonProperty("bookItemRepositoryUrl")
    private String bookItemRepositoryUrl;

    @JsonProperty("magazines")
    private MagazineCatalog magazines;

    @JsonProperty("books")
    private BookCatalog books;

    @JsonProperty("audio")
    private AudioCatalog audio;

    @JsonProperty("disneyBooks")
    private DisneyBookCatalog disneyBooks;

    private Object extra;
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public BookCatalog getBooks() {
        return books;
    }

    public void setBooks(BookCatalog books) {
        this.books = books;
    }

    public AudioCatalog getAudio() {
        return audio;
    }

    // Intentionally does not store the value.
    public void setAudio(AudioCatalog audio) {
    }

    public MagazineCatalog getMagazines() {
        return magazines;
    }

    public DisneyBookCatalog getDisneyBooks(){return disneyBooks;}

    public void setMagazines(MagazineCatalog magazines) {
        this.magazines = magazines;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setItemRepositoryUrl(String itemRepositoryUrl) {
        this.itemRepositoryUrl = itemRepositoryUrl;
    }

    public String getItemRepositoryUrl() {
        return itemRepositoryUrl;
    }

    public String getBannerRepositoryUrl() {
        return bannerRepositoryUrl;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    public String getLocaleId() {
        return localeId;
    }

    /**
     * Declared with a wildcard element type so a subclass can override it with a narrower list
     * type, as DisneyBookCatalog does with ItemGroup.
     */
    public List<? extends CatalogSection> getItemGroups() {
        return this.itemGroups;
    }

    /**
     * Maps a missing country code to the empty string, so callers can compare or concatenate it
     * without a null check; a stored value is returned unchanged.
     */
    public String getCountryCode() {
        if (countryCode == null)
            return "";
        else
            return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMagazineItemRepositoryUrl() {
        return magazineItemRepositoryUrl;
    }

    public String getBookItemRepositoryUrl() {
        return bookItemRepositoryUrl;
    }


}
