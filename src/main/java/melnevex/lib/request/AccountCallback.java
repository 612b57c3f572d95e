/*
 * Single-method callback that is handed a Result wrapping AccountInfo.
 */
package melnevex.lib.request;

import melnevex.lib.data.AccountInfo;

public interface AccountCallback {
    void onResult(Result<AccountInfo> result);
}
