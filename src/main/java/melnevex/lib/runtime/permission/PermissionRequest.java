package melnevex.lib.runtime.permission;

import android.content.Context;
import android.content.Intent;

import permissions.util.PermissionHelper;

public class PermissionRequest extends PermissionRequestBase {

    /**
     * The first entry is compared by RuntimePermissionActivity to choose the permanently-denied
     * dialog. Keep its order.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE" };

    /**
     * The first entry is compared by RuntimePermissionActivity to choose the open-settings dialog.
     */
    public static final String[] PHONE_STATE_PERMISSIONS = {
            "android.permission.READ_PHONE_STATE"};

    public static final String[] SETTINGS_PERMISSIONS = {
            "android.permission.WRITE_SETTINGS"};

    private Context context;

    /**
     * Request list of runtime permissions
     */
    private String[] permissions;

    /**
     * Request dialog description
     */
    private String description;

    /**
     * Request list or runtime permissions
     *
     * @param context Activity context
     * @param description Request dialog description
     * @param permissions All permissions
     */
    public PermissionRequest(Context context, String description, String... permissions) {
        this.context = context;
        this.permissions = permissions;
        this.description = description;
    }

    /**
     * Check is all permissions granted
     * @return true if all permissions are granted, else return false
     */
    public boolean checkPermissions() {
        // True only if every listed permission is held.
        return PermissionHelper.hasSelfPermissions(context, permissions);
    }

    /**
     * Start request permission on generic page
     */
    public void request() {
        // Page callback 0 marks a request from no specific page.
        startRequest(0);
    }

    /**
     * Start request permissions
     * @param pageCallback Page callback id
     */
    public void startRequest(int pageCallback) {
        // A null context makes the request a silent no-op.
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, RuntimePermissionActivity.class);
        // The permission list goes under GRANT_RESULT_KEY, which is the key
        // RuntimePermissionActivity reads it from.
        intent.putExtra(RuntimePermissionActivity.GRANT_RESULT_KEY, permissions);
        intent.putExtra(RuntimePermissionActivity.DESCRIPTION_KEY, description);
        intent.putExtra(RuntimePermissionActivity.PAGE_CALLBACK_KEY, pageCallback);
        context.startActivity(intent);
    }
}
