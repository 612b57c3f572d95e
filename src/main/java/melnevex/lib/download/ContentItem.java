/*
 * Describes one downloadable item by id and format, with an optional content type and the issue it
 * came from.
 */
package melnevex.lib.download;

import melnevex.lib.BaseIssue;
import melnevex.lib.data.type.ContentType;

 public class ContentItem extends com.c.a.c.a_2 {

	@com.c.a.a.a_2
	private String itemId;

	@com.c.a.a.a_2
	private ContentFormat format;

	private ContentType type;
	private BaseIssue source;

	public ContentItem(String itemId, ContentType type, BaseIssue source, ContentFormat format ) {

		this.itemId = itemId;
		this.type = type;
		this.format = format;
		this.source = source;
	}
	/**
	 * Leaves type and source null, so copyWithClonedSource cannot be used until setSource supplies
	 * an issue.
	 */
	public ContentItem(String itemId, ContentFormat format ) {

		this.itemId = itemId;
		this.format = format;
	}

	public String getItemId() {
        return itemId;
    }

	public ContentType getType() {
		return type;
	}

    public ContentFormat getFormat() {
		return format;
	}

	public BaseIssue getSource() {
		return source;
	}

	public void setSource(BaseIssue source) {
		this.source = source;
	}

	/**
	 * On return, ContentItem's source is cloned before returning its own object.
	 * */
	public ContentItem copyWithClonedSource() {

		// Changes this instance and returns it. No new item is made, and anything holding this
		// object sees the cloned source.
		this.setSource(source.cloneSelf());
		return this;
	}
}
