package melnevex.libv3.ui.v4.detail.ui.common.info.model;

/**
 * The facts that a book or magazine detail page lists under its info section.
 */
public interface DetailInfo {

    String getIsbn();

    int getPageCount();

    String getSize();

    String getInteractiveSize();

    String getLanguage();

    String getCountry();

    String getSaleDate();

    String getSummary();
}
