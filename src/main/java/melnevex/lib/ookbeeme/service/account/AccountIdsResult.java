package melnevex.lib.ookbeeme.service.account;

import java.util.List;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Envelope of the ids of the accounts linked by a connect call.
 */
public class AccountIdsResult extends ApiResponse<List<String>> {
}
