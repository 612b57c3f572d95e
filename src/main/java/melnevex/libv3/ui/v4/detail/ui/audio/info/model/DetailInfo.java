package melnevex.libv3.ui.v4.detail.ui.audio.info.model;

/**
 * The facts that an audio book's detail page lists under its info section.
 */
public interface DetailInfo {

    String getIsbn();

    String getChapter();

    String getSize();

    String getSaleDate();

    String getLanguage();

    String getCountry();

    String getDuration();

    String getDescription();
}
