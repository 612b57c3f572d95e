package melnevex.lib.ookbeeme.service.libraryapi.model;

/**
 * Whether a library item was restored or deleted ("value").
 */
public class RestoreAlacarteInfo extends ValueBooleanInfo {
}
