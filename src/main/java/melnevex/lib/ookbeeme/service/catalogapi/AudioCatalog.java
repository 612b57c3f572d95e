package melnevex.lib.ookbeeme.service.catalogapi;

/**
 * Audio catalog object.
 */
public class AudioCatalog extends Catalog{

}
