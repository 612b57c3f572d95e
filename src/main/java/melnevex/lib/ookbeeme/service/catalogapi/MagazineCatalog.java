package melnevex.lib.ookbeeme.service.catalogapi;

/**
 * Magazine catalog object.
 */
public class MagazineCatalog extends Catalog {

}
