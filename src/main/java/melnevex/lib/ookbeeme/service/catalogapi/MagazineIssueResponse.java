/*
 * Response envelope whose payload is a single MagazineIssue.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class MagazineIssueResponse extends ApiResponse<MagazineIssue> {

}
