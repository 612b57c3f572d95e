package melnevex.libv3.servicev4.shop.detail.magazine.model;

import melnevex.lib.request.model.PurchaseFlow;

public class MagazineDetailInfoResult extends PurchaseFlow<MagazineDetailInfo> {
}
