/*
 * Holder for a magazine, one of its issues, a list of subscriptions and an int magazine type, all
 * set together in the constructor. The list is stored as passed, not copied. The package-private
 * fields can be changed directly by code in the same package.
 */
package melnevex.lib.v3.reader.pdf.data;

import java.util.List;

import melnevex.lib.v3.data.MagazineInfo;
import melnevex.lib.v3.data.MagazineIssueInfo;
import melnevex.lib.v3.data.SubscriptionInfo;

public class ObPreviewInfo
{

	public MagazineInfo getMagazineInfo()
	{
		return _magazineInfo;
	}

	public MagazineIssueInfo getMagazineIssueInfo()
	{
		return _magazineIssueInfo;
	}

	public List<SubscriptionInfo> getSubscriptionInfo()
	{
		return _subscription;
	}

	public int getMagazineType()
	{
		return _magazineType;
	}

	MagazineInfo _magazineInfo;
	MagazineIssueInfo _magazineIssueInfo;
	List<SubscriptionInfo> _subscription;
	int _magazineType;

	public ObPreviewInfo( MagazineInfo magazineInfo, MagazineIssueInfo magazineIssueInfo, List<SubscriptionInfo> subscriptions, int magazineType )
	{
		this._magazineInfo = magazineInfo;
		this._magazineIssueInfo = magazineIssueInfo;
		this._subscription = subscriptions;
		this._magazineType = magazineType;
	}

}
