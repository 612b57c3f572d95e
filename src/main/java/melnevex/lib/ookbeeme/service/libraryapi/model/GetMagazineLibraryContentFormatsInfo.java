/*
 * Format flags of one magazine library item, filled by Jackson from the contentFormats object; an
 * absent key leaves its flag false.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetMagazineLibraryContentFormatsInfo {

    @JsonProperty("supportsEpub")
    private boolean supportsEpub;

    @JsonProperty("supportsIxvavel")
    private boolean supportsIxvavel;

    @JsonProperty("supportsPdf")
    private boolean supportsPdf;

    /**
     * This non-public no-argument constructor exists for Jackson, which can call it through
     * reflection.
     */
    protected GetMagazineLibraryContentFormatsInfo() {

    }

    public boolean isSupportsPdf() {
        return supportsPdf;
    }

    public boolean isSupportsEpub() {
        return supportsEpub;
    }

    public boolean isSupportsIxvavel() {
        return supportsIxvavel;
    }

}
