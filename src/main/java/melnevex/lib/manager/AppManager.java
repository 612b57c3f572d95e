package melnevex.lib.manager;

import android.content.Context;

import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.BaseRequest;
import melnevex.lib.request.RequestCallback;
import melnevex.lib.request.Result;

/**
 * Entry point to the signed-in user's services for screens that do not hold a client themselves.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final UserService userService = new UserService();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public UserService getUserService() {
        return userService;
    }

    /**
     * The user's id (the key of the user's library database) and wish list, through the book
     * service client of {@link AppSession}.
     */
    public static class UserService {

        public String getUserId() {
            return AppSession.getInstance().getStorage().getUserId();
        }

        public void addBookWishList(Context context, ServiceCallback.ResponseListener<UserWishListInfo> listener, String code) {
            run(context, AppSession.getInstance().getApiClient().submitWishBook(code), listener);
        }

        public void removeBookWishList(Context context, ServiceCallback.ResponseListener<UserWishListInfo> listener, String code) {
            run(context, AppSession.getInstance().getApiClient().removeWishBook(code), listener);
        }

        public void addMagazineWishList(Context context, ServiceCallback.ResponseListener<UserWishListInfo> listener, String code) {
            run(context, AppSession.getInstance().getApiClient().submitWishMagazine(code), listener);
        }

        public void removeMagazineWishList(Context context, ServiceCallback.ResponseListener<UserWishListInfo> listener, String code) {
            run(context, AppSession.getInstance().getApiClient().removeWishMagazine(code), listener);
        }

        private static <T> void run(Context context, BaseRequest<T> request, final ServiceCallback.ResponseListener<T> listener) {
            request.setCallback(new RequestCallback<T>() {
                @Override
                public void onResult(Result<T> result) {
                    listener.onResponse(new ServiceResponse<T>(result.isSuccess(), result.getData(), result.getMessage()));
                }

                @Override
                public void onCancelled() {
                }
            });
            request.execute2(context);
        }
    }
}
