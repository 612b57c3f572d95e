/*
 * Eagerly created singleton that owns one BookstoreApi and a guest session. The constructor builds
 * the api before calling initService, because setService attaches that api to every session it
 * stores.
 */
package melnevex.lib.n.shop;

import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.UserSession;

/**
 * Holds the shop service session, set up for a guest user.
 */
public class ShopServiceManager {

  private static ShopServiceManager instance = new ShopServiceManager();

  private BookstoreApi api;
  private Session<BookstoreApi> service;

  private ShopServiceManager() {
    api = new BookstoreApi("https://shop.example/BookstoreShopService.svc", "/json/");
    initService();
  }

  private void initService() {
    UserSession guestUser = new UserSession("Guest", false);
    setService(new Session<BookstoreApi>(guestUser));
  }

  public static ShopServiceManager getInstance() {
    return instance;
  }

  public Session<BookstoreApi> getService() {
    return service;
  }

  /**
   * Also used to swap sessions; a replacement session gets the same api object.
   */
  public void setService(Session<BookstoreApi> service) {
    this.service = service;
    this.service.setData(api);
  }
}
