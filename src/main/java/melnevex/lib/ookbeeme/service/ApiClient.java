package melnevex.lib.ookbeeme.service;

import java.net.URL;

import melnevex.lib.ookbeeme.service.account.AccountRequestFactory;
import melnevex.lib.ookbeeme.service.audio.LibraryRequests;
import melnevex.lib.ookbeeme.service.audio.WidgetRequests;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogApiFactory;
import melnevex.lib.ookbeeme.service.account2.UserRequestFactory;
import melnevex.lib.ookbeeme.service.customer.CustomerUrlFactory;
import melnevex.lib.ookbeeme.service.push.DeviceTokenApi;
import melnevex.lib.ookbeeme.service.eventlog.EventLogRequestFactory;
import melnevex.lib.ookbeeme.service.libraryapi.ClientLibraryAPIService;
import melnevex.lib.ookbeeme.service.payment.PaymentApi;
import melnevex.lib.ookbeeme.services.message.MeClientMessageAPIServices;
import melnevex.lib.v3.config.MelnevexConfig;

/**
 * Client holding the service API factories for a base url.
 */
public class ApiClient extends AuthorInfo {
    /**
     * These paths are not read anywhere in this class.
     */
    private static final String CATALOG_API_PATH = "/catalogapi/";
    private static final String USER_API_PATH = "/userapi/";

    private AccountRequestFactory accountService;
    private melnevex.lib.ookbeeme.service.push.DeviceTokenApi sessionService;
    private UserRequestFactory authService;
     /**
     * controller for catalog api
     */
    private CatalogApiFactory catalogService;
    private PaymentApi paymentService;
    private melnevex.lib.ookbeeme.service.audio.LibraryRequests purchaseService;
    private melnevex.lib.ookbeeme.service.audio.WidgetRequests shelfService;
    private MeClientMessageAPIServices messageService;

    public ClientLibraryAPIService getLibraryService() {
        return libraryService;
    }

    private ClientLibraryAPIService libraryService;

    private CustomerUrlFactory bookshelfService;
    private EventLogRequestFactory deviceService;

    /**
     * Every factory is created here, once per client; each client gets its own set.
     */
    public ApiClient(URL baseUrl) {

        super(baseUrl);
        this.authService = new UserRequestFactory();
        accountService = new AccountRequestFactory();
        sessionService = new DeviceTokenApi();
        catalogService = new melnevex.lib.ookbeeme.service.catalogapi.CatalogApiFactory();
        // The payment factory takes its url from the global config, not from baseUrl.
        paymentService = new PaymentApi(MelnevexConfig.getInstance().getServiceConfig().getPayment(), "");
        purchaseService = new melnevex.lib.ookbeeme.service.audio.LibraryRequests();
        shelfService = new melnevex.lib.ookbeeme.service.audio.WidgetRequests();
        messageService = new MeClientMessageAPIServices();
        libraryService = new ClientLibraryAPIService();
        bookshelfService = new CustomerUrlFactory();
        deviceService = new EventLogRequestFactory();
    }

    public EventLogRequestFactory getDeviceService() {
        return deviceService;
    }

    /**
     * Gets shelf service.
     *
     * @return the shelf service
     */
    public WidgetRequests getShelfService() {
        return shelfService;
    }

    /**
     * Gets purchase service.
     *
     * @return the purchase service
     */
    public LibraryRequests getPurchaseService() {
        return purchaseService;
    }

    /**
     * Gets auth service.
     *
     * @return the auth service
     */
    public UserRequestFactory getAuthService() {
        return authService;
    }


    /**
     * Gets bookshelf service.
     *
     * @return the bookshelf service
     */
    public CustomerUrlFactory getBookshelfService() {
        return bookshelfService;
    }

    /**
     * Gets catalog service.
     *
     * @return the catalog service
     */
    public CatalogApiFactory getCatalogService() {
        return catalogService;
    }

    /**
     * Gets payment service.
     *
     * @return the payment service
     */
    public PaymentApi getPaymentService() {
        return paymentService;
    }

    /**
     * Gets message service.
     *
     * @return the message service
     */
    public MeClientMessageAPIServices getMessageService() {
        return messageService;
    }

    /**
     * Gets account service.
     *
     * @return the account service
     */
    public AccountRequestFactory getAccountService() {
        return accountService;
    }

    /**
     * Gets session service.
     *
     * @return the session service
     */
    public DeviceTokenApi getSessionService() {
        return sessionService;
    }

    /**
     * creates a new client with the same base url.
     *
     * @return copied ApiClient object
     */
    /**
     * Creates every factory anew, so that they read the service URLs and payment config as they are now.
     */
    public void refresh() {
        ApiClient fresh = createCopy();
        authService = fresh.authService;
        accountService = fresh.accountService;
        sessionService = fresh.sessionService;
        catalogService = fresh.catalogService;
        paymentService = fresh.paymentService;
        purchaseService = fresh.purchaseService;
        shelfService = fresh.shelfService;
        messageService = fresh.messageService;
        libraryService = fresh.libraryService;
        bookshelfService = fresh.bookshelfService;
        deviceService = fresh.deviceService;
    }

    public ApiClient createCopy() {
        // The copy gets fresh factories, so any state held by this client's factories is not
        // carried over.
        return new ApiClient(getBaseUrl());
    }
}
