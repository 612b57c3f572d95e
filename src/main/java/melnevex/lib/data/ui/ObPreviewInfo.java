/*
 * Bundles a magazine, one of its issues, a list of subscriptions and an integer magazine type into
 * one object. The constructor stores each reference exactly as given, and each getter returns that
 * same reference, with no checks or defaults.
 */
package melnevex.lib.data.ui;

import java.util.List;

import melnevex.lib.data.MagazineInfo;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.SubscriptionInfo;

public class ObPreviewInfo {
    MagazineInfo _magazineInfo;
    MagazineIssueInfo _magazineIssueInfo;
    List<SubscriptionInfo> _subscription;
    int _magazineType;
    public ObPreviewInfo(MagazineInfo info,MagazineIssueInfo issueInfo,List<SubscriptionInfo> subscription,int magazineType) {
        _magazineInfo = info;
        _magazineIssueInfo = issueInfo;
        _subscription = subscription;
        _magazineType = magazineType;
    }

    public MagazineInfo getMagazineInfo(){
        return _magazineInfo;
    }
    public MagazineIssueInfo getMagazineIssueInfo(){
        return _magazineIssueInfo;
    }
    public List<SubscriptionInfo> getSubscriptionInfo(){
        return _subscription;
    }
    public int getMagazineType(){
        return _magazineType;
    }
}
