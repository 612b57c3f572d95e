package melnevex.lib.config;

/**
 * Supported Android Platforms
 */
public enum Platform {
    /**
     * The distribution platforms the app targets.
     */
    Facebook,
    Melnevex,
    Samsung
}
