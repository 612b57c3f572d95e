/*
 * Fixes the type argument of ApiResponse to MagazineDetailInfo, which gives the magazine request a
 * concrete class to parse into.
 */
package melnevex.libv3.servicev4.shop.detail.magazine.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class MagazineDetailInfoResult extends ApiResponse<MagazineDetailInfo> {
}
