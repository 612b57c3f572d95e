/*
 * Pairs each content format with a display label and a fixed integer code, and converts a stored
 * code back to its constant.
 */
package melnevex.lib.download;

/**
 * Codes are not in declaration order: IXVAVEL is 2 and Audio is 3. NONE (-404) is the fallback
 * for unknown codes.
 */
public enum ContentFormat {
    PDF("PDF", 0),
    Epub("ePub", 1),
    Audio("Audio", 3),
    IXVAVEL("Mobile Friendly", 2),
    NONE("NONE", -404);

    private String label;
    private int code;

    ContentFormat(String label, int code) {
        this.label = label;
        this.code = code;
    }

    public String toString() {
        return label;

    }

    public int getCode() {
        return code;
    }

    public String getDisplayName() {
		if (this == IXVAVEL) {
			return "Mobile Friendly";
		} else if (this == Epub) {
			return "ePub";
		} else {
			return this.toString();
		}
	}

	/**
	 * Compares against each constant's code rather than its ordinal. So 2 gives IXVAVEL, 3 gives
	 * Audio, and an unknown code such as 5 gives NONE.
	 */
	public static ContentFormat fromCode(int faormatCode) {
		if (faormatCode == PDF.code) return PDF;
		else if (faormatCode == Epub.code) return Epub;
		else if (faormatCode == Audio.code) return Audio;
		else if (faormatCode == IXVAVEL.code) return IXVAVEL;
		else return NONE;
	}
}
