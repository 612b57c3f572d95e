package melnevex.lib.runtime.permission;

/**
 * The permissions the app asks for. The app cannot start without REQUIRED_PERMISSIONS: storage
 * (its library and settings live in shared storage) first, then the phone state.
 */
public abstract class PermissionRequestBase {

    public static final String[] REQUIRED_PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"};
}
