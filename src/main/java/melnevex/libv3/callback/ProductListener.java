/*
 * Product load callbacks: a login response on success, a service error on failure, and a separate
 * completion call.
 */
package melnevex.libv3.callback;

import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.account2.LoginResponse;

public interface ProductListener {

    void onProductLoaded(LoginResponse response);

    void onLoadComplete();

    void onProductError(ServiceError error);
}
