/*
 * Declares twelve read-only accessors for catalog entry fields, from code and title to rank,
 * audioId and author, with no setters.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

public interface CatalogEntry {
    String getCode();
    String getTitle();
    String getSubtitle();
    int getPermissionLevel();
    int getRating();
    boolean isFree();
    boolean isMatureContent();
    String getCoverImageUrl();
    String getLinkUrl();
    int getRank();
    int getAudioId();
    String getAuthor();
}
