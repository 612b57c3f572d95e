/*
 * Mutable holder for a label, an integer count, a string code and an enabled flag, set through
 * constructors or setters and read back through getters.
 */
package melnevex.libv3.ui.info;

public class ItemInfo {

    private String label;
    private int count;
    /**
     * Stays "0" unless the four-argument constructor or setCode replaces it.
     */
    private String code = "0";
    private boolean enabled = false;

    /**
     * Leaves label null, count 0, code "0" and enabled false until setters are called.
     */
    public ItemInfo() {
    }

    /**
     * Keeps the default code "0" and enabled false.
     */
    public ItemInfo(String label, int count) {
        this.label = label;
        this.count = count;
    }

    public ItemInfo(String label, int count, boolean enabled, String code) {
        this.label = label;
        this.count = count;
        this.enabled = enabled;
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public String getCode() {
        return code;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
