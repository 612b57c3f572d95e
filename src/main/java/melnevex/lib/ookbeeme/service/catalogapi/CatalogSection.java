/*
 * Titled group of catalog items mapped from JSON, with an icon, a locale, a link and a list of
 * CatalogItem entries; it also supplies its display text as the analytics event name. The hidden
 * flag is set only by hide and has no way back.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.analytic.EventNameProvider;

public class CatalogSection implements EventNameProvider
{
	@JsonProperty("displayText")
	private String displayText;

	@JsonProperty("iconImageUrl")
	private String iconImageUrl;

	@JsonProperty("localisedObjects")
	private Object localisedObjects;

	@JsonProperty("localeId")
	private String localeId;

	@JsonProperty("linkUrl")
	private String linkUrl;

	@JsonProperty("linkName")
	private String linkName;

	private boolean hidden;

	/**
	 * Starts as an empty list so a section without items can still be iterated; setItems can
	 * replace it with any list, null included.
	 */
	@JsonProperty("items")
	private List<CatalogItem> items = new ArrayList<CatalogItem>();

	public void hide()
	{
		this.hidden = true;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public String getIconImageUrl()
	{
		return iconImageUrl;
	}

	public void setDisplayText(String displayText)
	{
		this.displayText = displayText;
	}

	@Override
	public String getEventName()
	{
		return displayText;
	}

	public void setItems(List<CatalogItem> items)
	{
		this.items = items;
	}

	public List<? extends CatalogItem> getItems()
	{
		return items;
	}

	public void setLocaleId(String localeId)
	{
		this.localeId = localeId;
	}

	public String getLocaleId()
	{
		return localeId;
	}

	public void setIconImageUrl(String iconImageUrl2)
	{
		this.iconImageUrl = iconImageUrl2;
	}

	public String getLinkUrl()
	{
		return this.linkUrl;
	}

	public String getLinkName()
	{
		return this.linkName;
	}
}
