/*
 * Holds the item and banner repository URLs mapped from JSON keys of the same names; the fields
 * have no defaults, so a key absent from the JSON reads back as null.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RepositoryUrls
{
	@JsonProperty("itemRepositoryUrl")
	private String itemRepositoryUrl;
	
	@JsonProperty("bannerRepositoryUrl")
	private String bannerRepositoryUrl;

	public String getItemRepositoryUrl()
	{
		return itemRepositoryUrl;
	}

	public void setItemRepositoryUrl(String itemRepositoryUrl)
	{
		this.itemRepositoryUrl = itemRepositoryUrl;
	}

	public String getBannerRepositoryUrl()
	{
		return bannerRepositoryUrl;
	}

	public void setBannerRepositoryUrl(String bannerRepositoryUrl)
	{
		this.bannerRepositoryUrl = bannerRepositoryUrl;
	}
	
	
}
