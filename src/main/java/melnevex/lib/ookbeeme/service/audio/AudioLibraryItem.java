/*
 * Holds one library audiobook entry. Jackson fills it from the annotated JSON keys, or one of two
 * constructors copies the same fields from an ObAudioUserData or a UserLibraryInfo. The chapter
 * list is exposed twice, through getChapters/setChapters and through the ListContainer
 * getList/setList, and both pairs read and write the same field. Neither copying constructor sets
 * chapters, so the list stays null until JSON or a setter supplies it.
 */
package melnevex.lib.ookbeeme.service.audio;

import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

public class AudioLibraryItem implements ListContainer<AudioChapter> {

    /**
     * Null unless JSON supplies "chapters" or a setter runs; unlike the list wrappers in this
     * package, it has no empty-list default.
     */
    @com.fasterxml.jackson.annotation.JsonProperty("chapters")
    List<AudioChapter> chapters;

    @com.fasterxml.jackson.annotation.JsonProperty("audioId")
    int audioId;

    @com.fasterxml.jackson.annotation.JsonProperty("issueDate")
    String issueDate;

    @com.fasterxml.jackson.annotation.JsonProperty("addedDate")
    String addedDate;

    /**
     * The annotation, not the field name, fixes the JSON key as "isRemove", so keep the annotation
     * if this field or its accessors are renamed.
     */
    @com.fasterxml.jackson.annotation.JsonProperty("isRemove")
    boolean isRemoved;

    @com.fasterxml.jackson.annotation.JsonProperty("author")
    String author;

    @com.fasterxml.jackson.annotation.JsonProperty("duration")
    int duration;

    @com.fasterxml.jackson.annotation.JsonProperty("narrator")
    String narrator;

    @com.fasterxml.jackson.annotation.JsonProperty("title")
    String title;

    @com.fasterxml.jackson.annotation.JsonProperty("coverImageUrl")
    String coverImageUrl;

    /**
     * Stored as a raw int with no range check here; it is 0 when the key is missing.
     */
    @com.fasterxml.jackson.annotation.JsonProperty("permissionLevel")
    int permissionLevel;

    @Override
    public String toString() {
        // The text starts with "AudioRetrieveLibraryInfo" rather than the class name, and leaves
        // out chapters, author, narrator, duration, the removal flag and the permission level.
        return "AudioRetrieveLibraryInfo [audioId=" + audioId + ", title=" + title + ", coverImageUrl=" + coverImageUrl + ", issueDate="
                + issueDate + ", addedDate=" + addedDate + "]";
    }

    public int getAudioId() {
        return audioId;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public void setRemoved(boolean isRemoved) {
        this.isRemoved = isRemoved;
    }

    public String getNarrator() {
        return narrator;
    }

    public void setNarrator(String narrator) {
        this.narrator = narrator;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIssueDate(String mIssueDate) {
        this.issueDate = mIssueDate;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<AudioChapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<AudioChapter> mChapters) {
        this.chapters = mChapters;
    }

    public void setAudioId(int mAudioId) {
        this.audioId = mAudioId;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    /**
     * Assigns the same field as setChapters, so a list set here is what getChapters returns, and
     * the reverse also holds.
     */
    @Override
    public void setList(List<AudioChapter> list) {
        chapters = list;
    }

    @Override
    public List<AudioChapter> getList() {
        return chapters;
    }

    /**
     * No-argument constructor that Jackson needs, because declaring the copying constructors
     * removes the implicit default one.
     */
    public AudioLibraryItem() {
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /**
     * Copies every field except chapters from an ObAudioUserData; coverImageUrl comes from
     * getImageUrl and the removal flag from isRemove.
     */
    public AudioLibraryItem(ObAudioUserData audioItem) {
        this.audioId = audioItem.getAudiobookId();
        this.issueDate = audioItem.getIssueDate();
        this.addedDate = audioItem.getAddedDate();
        this.isRemoved = audioItem.isRemove();
        this.author = audioItem.getAuthor();
        this.duration = audioItem.getDuration();
        this.narrator = audioItem.getNarrator();
        this.title = audioItem.getTitle();
        this.coverImageUrl = audioItem.getImageUrl();
        this.permissionLevel = audioItem.getPermissionLevel();
    }

    /**
     * Copies from a UserLibraryInfo: addedDate comes from getPurchaseDate, title from
     * getDisplayTitleReader and coverImageUrl from getCoverUrl, and chapters stay null.
     */
    public AudioLibraryItem(UserLibraryInfo userLibraryInfo) {
        this.audioId = userLibraryInfo.getAudioBookID();
        this.issueDate = userLibraryInfo.getIssueDate();
        this.addedDate = userLibraryInfo.getPurchaseDate();
        this.isRemoved = userLibraryInfo.isRemove();
        this.author = userLibraryInfo.getAuthor();
        this.duration = userLibraryInfo.getDuration();
        this.narrator = userLibraryInfo.getNarrator();
        this.title = userLibraryInfo.getDisplayTitleReader();
        this.coverImageUrl = userLibraryInfo.getCoverUrl();
        this.permissionLevel = userLibraryInfo.getPermissionLevel();
    }
}
