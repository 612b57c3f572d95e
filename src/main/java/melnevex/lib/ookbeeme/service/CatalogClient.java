/*
 * Holds a user request factory and a catalog API factory beside the base url that the constructor
 * passes to AuthorInfo, and exposes the two factories through getters; the class creates neither
 * of them itself.
 */
package melnevex.lib.ookbeeme.service;

import java.net.URL;

import melnevex.lib.ookbeeme.service.catalogapi.CatalogApiFactory;
import melnevex.lib.ookbeeme.service.account2.UserRequestFactory;

public class CatalogClient extends AuthorInfo {
    private static final String CATALOG_API_PATH = "/catalogapi/";
    private static final String USER_API_PATH = "/userapi/";

    private UserRequestFactory authService;
    private CatalogApiFactory catalogService;

    public CatalogClient(URL baseUrl) {

        super(baseUrl);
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
     * Gets catalog service.
     *
     * @return the catalog service
     */
    public CatalogApiFactory getCatalogService() {
        return catalogService;
    }
}
