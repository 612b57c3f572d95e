package melnevex.lib.v3.config;

/**
 * Holds no settings; MelnevexConfig creates one per init.
 */
public class SettingsConfig {
}
