/*
 * Three media kinds, each with a numeric id and a file extension, plus lookups from either value
 * back to the constant. The lookups throw Error instead of returning null on unknown input.
 */
package melnevex.libv3.utilities;

public enum MediaType {
    /**
     * AUDIO and VIDEO share "mp4", and AUDIO is checked first, so fromExtension("mp4") always
     * gives AUDIO; VIDEO can be reached only by its id.
     */
    IMAGE(0, "jpg"),AUDIO(1, "mp4"),VIDEO(2, "mp4");
    private int typeId;
    private String extension;

    MediaType(int typeId, String extension) {
        this.typeId = typeId;
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public int getTypeId() {
        return typeId;
    }

    public static MediaType fromTypeId(int typeId) {
        if (typeId == IMAGE.getTypeId()) {
            return IMAGE;
        } else if (typeId == AUDIO.getTypeId()) {
            return AUDIO;
        } else if (typeId == VIDEO.getTypeId()) {
            return VIDEO;
        } else {
            // Error is not a subclass of Exception, so a catch (Exception) block does not catch
            // it.
            throw new Error("type id " + typeId + " was wrong");
        }
    }

    public static MediaType fromExtension(String extension) {
        // The comparison is case-sensitive, and a null extension matches nothing and ends in the
        // Error.
        if (IMAGE.getExtension().equals(extension)) {
            return IMAGE;
        } else if (AUDIO.getExtension().equals(extension)) {
            return AUDIO;
        } else if (VIDEO.getExtension().equals(extension)) {
            return VIDEO;
        } else {
            throw new Error("type name " + extension + " was wrong");
        }
    }
}
