package melnevex.lib.ookbeeme.service.account2.redeem;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Response model class for use with Facebook Share.
 *
 */
public class FacebookShareResponse extends ApiResponse<ShareMessage> {

}
