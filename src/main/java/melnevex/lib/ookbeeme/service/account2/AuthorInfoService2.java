/*
 * Concrete ApiResponse class with PageInfoList data, used as the response type of AuthorRequest.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AuthorInfoService2 extends ApiResponse<PageInfoList>{
	
}
