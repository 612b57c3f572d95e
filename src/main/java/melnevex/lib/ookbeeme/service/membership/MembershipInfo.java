/*
 * Membership details read from JSON: a display kind code, a hidden flag, a value with its text and
 * unit, and whether screen capture is allowed. The nested MembershipType enum pairs labels with
 * integer codes 0 through 4, while displayKind is kept as a raw int.
 */
package melnevex.lib.ookbeeme.service.membership;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MembershipInfo {

    /**
     * toString returns the label rather than the constant name, so TRIAL prints as Trial; getCode
     * returns the number, for example 3 for CORPERATE.
     */
    public enum MembershipType {

        HIDDEN("Hidden", 0),
        PERSONAL("Personal", 1),
        TRIAL("Trial", 2),
        CORPERATE("Corporate", 3),
        GANG("Gang", 4);

        private String label;
        private int code;

        MembershipType(String label, int code) {
            this.label = label;
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    @JsonProperty("displayKind")
    private int displayKind;
    @JsonProperty("isHidden")
    private boolean hidden;
    /**
     * The defaults apply when a key is absent: valueText "0", unit "day", value 0. An explicit
     * JSON null overwrites valueText with null.
     */
    @JsonProperty("valueText")
    private String valueText = "0";
    @JsonProperty("valueUnitText")
    private String valueUnitText = "day";
    @JsonProperty("value")
    private int value = 0;
    /**
     * Whether screenshots of the readers are allowed; when not, the readers set FLAG_SECURE.
     */
    @JsonProperty("isScreenCaptureAllowed")
    private boolean screenCaptureAllowed;

    /**
     * Falls back to "0" when valueText holds null, so this getter never returns null;
     * getValueUnitText has no such fallback.
     */
    public String getValueText() {
        return (valueText==null) ? "0" : valueText;
    }

    public int getDisplayKind() { return displayKind; }
    public boolean isHidden() { return hidden; }
    public String getValueUnitText() { return valueUnitText; }
    public int getValue() { return value; }
    public boolean isScreenCaptureAllowed() { return screenCaptureAllowed; }
}
