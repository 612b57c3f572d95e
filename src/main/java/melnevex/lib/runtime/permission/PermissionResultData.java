package melnevex.lib.runtime.permission;

/**
 * Payload of analytic event 14: which permissions were requested, whether all were granted, and
 * the caller's page callback id.
 */
public class PermissionResultData {

    private int pageCallback;
    private boolean granted;
    private String[] permissions;

    public int getPageCallback() {
        return pageCallback;
    }

    public void setPageCallback(int pageCallback) {
        this.pageCallback = pageCallback;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    /**
     * Keeps the array reference exactly as given.
     */
    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }
}
