/*
 * Mutable model of one downloadable file: its URL, size, type, extension, pixel dimensions,
 * checksum, language, id, and a page preview path and size. Jackson fills fileUrl and the two
 * preview fields from the keys fileUrl, pp and ps, while the other fields are set through their
 * setters.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DownloadInfo {

  @JsonProperty("fileUrl")
  private String fileUrl;
  /**
   * These fields have no annotation, so Jackson binds each one through its setter name; for
   * example, setFileSize maps the key fileSize. fileId has neither setter nor getter, so only the
   * one-argument constructor sets it.
   */
  private int fileSize;
  private String fileType;
  private String fileExtension;
  private int width;
  private int height;
  private String checksum;
  /**
   * pp and ps are short keys for the preview path and size. In code the two change together
   * through setPagePreview.
   */
  @JsonProperty("pp")
  private String pagePreviewPath;
  @JsonProperty("ps")
  private String pagePreviewSize;
  private String language;
  private String fileId;

  public DownloadInfo() {
  }

  public DownloadInfo(String fileId) {
    this.fileId = fileId;
  }

  public void setFileSize(int fileSize) {
    this.fileSize = fileSize;
  }

  public int getFileSize() {
    return fileSize;
  }

  public void setFileUrl(String fileUrl) {
    this.fileUrl = fileUrl;
  }

  public String getFileUrl() {
    return fileUrl;
  }

  public void setFileType(String fileType) {
    this.fileType = fileType;
  }

  public String getFileType() {
    return fileType;
  }

  public void setFileExtension(String fileExtension) {
    this.fileExtension = fileExtension;
  }

  public String getFileExtension() {
    return fileExtension;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getWidth() {
    return width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public int getHeight() {
    return height;
  }

  public void setChecksum(String checksum) {
    this.checksum = checksum;
  }

  public String getChecksum() {
    return checksum;
  }

  public void setLanguage( String language ) {
    this.language = language;
  }

  public String getLanguage() {
    return language;
  }

  public String getPagePreviewPath() {
    return pagePreviewPath;
  }

  public String getPagePreviewSize() {
    return pagePreviewSize;
  }


  public void setPagePreview( String path, String size ) {
      this.pagePreviewPath = path;
      this.pagePreviewSize = size;
  }

  public String defaultValue()
  {
    return "0";
  }
}
