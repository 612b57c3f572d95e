package melnevex.lib.config;

/**
 * Fixed values of the service calls.
 */
public final class ServiceConstants {

    private ServiceConstants() {
    }

    /** The app id under which the library service keeps SkillLane courses. */
    public static final String SKILLLANE_CLIENT = "MELNEVEX_ANDROID_001";
}
