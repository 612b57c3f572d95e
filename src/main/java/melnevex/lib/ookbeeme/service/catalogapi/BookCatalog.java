package melnevex.lib.ookbeeme.service.catalogapi;

/**
 * Book catalog object.
 */
public class BookCatalog extends Catalog {

}
