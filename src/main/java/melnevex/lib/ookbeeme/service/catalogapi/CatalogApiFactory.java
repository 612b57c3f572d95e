/*
 * Builds catalog service URLs and wraps each in a request object whose loadDataFromNetwork
 * performs the GET once a request manager runs it. Most URLs join the base URL from ServiceUrls,
 * the app path fixed once in the static initializer, and a segment for each endpoint. Listing
 * methods append paging, filter and ordering values as query parameters, and a few methods only
 * wrap a URL the caller already built. The factory has no instance fields, so its methods can be
 * called in any order. Three methods define anonymous request subclasses that fetch a JSON body
 * into a given response class.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;
import melnevex.lib.ookbeeme.service.account2.FileInfoListResponse;
import melnevex.lib.ookbeeme.service.account2.PageMappingService;
import melnevex.lib.ookbeeme.service.account2.PaidPlanResponse;
import melnevex.lib.ookbeeme.service.catalogapi.response.AudioListLoader;
import melnevex.lib.ookbeeme.service.catalogapi.response.AudioListResponse;
import melnevex.lib.ookbeeme.service.catalogapi.response.BookListLoader;
import melnevex.lib.ookbeeme.service.catalogapi.response.BookListResult;
import melnevex.lib.ookbeeme.service.catalogapi.response.DisneyBookListLoader;
import melnevex.lib.ookbeeme.service.catalogapi.response.DisneyBookListResult;
import melnevex.lib.ookbeeme.service.catalogapi.response.MagazineListLoader;
import melnevex.lib.ookbeeme.service.catalogapi.response.MagazineListResult;
import melnevex.lib.v3.config.MelnevexConfig;

public class CatalogApiFactory {
	
	private static final String PLAYSTORE_PRODUCTS_WITH_DISNEY = "/playstore/products/withdisney";

	/**
	 * Sentinel for maxPermissionLevel: when getBooksMeta or getAudiosMeta receives this value, the
	 * maximumPermissionLevel parameter is left out of the URL.
	 */
	public static final int UNDEFINED_PERMISSION = 88;
	
	private static final String CATALOG_PACKAGE = "catalogpackage/";
	private static final String CATALOG = "catalog/";
	private static final String BOOK_CATALOG = "/catalog/book/1";
	private static final String ISSUES = "/issues";
	private static final String MAGAZINE = "magazine/";
	private static final String MAGAZINES = "magazines/";
	private static final String MAGAZINE_ISSUE = "magazineissue/";
	private static final String BOOK = "book/";
	private static final String BOOKS = "books/";
	private static final String AUDIO = "audio/";
	private static final String AUDIOS = "audios/";
	private static final String DISNEY = "disney/";
	private static final String ASSET_IMAGE = "/asset/image/";
	private static final String PRODUCT = "/product/";
	private static final String PAYMENT_CHANNELS = "/paymentchannels";
	private static final String PREVIEW_URLS = "/previewurls";
	private static final String APP_GLOBAL = "app/global/";
	/**
	 * Set once when the class loads, so a later change to the effective app code does not reach
	 * URLs built with it, while getCatalogAssetImage, getCatalogPackage and
	 * getCatalogPackageByCode read the code again on each call.
	 */
	private static final String APP_PATH;
	
	static {
		APP_PATH = "app/" + MelnevexConfig.getInstance().getEffectiveAppCode();
	}
	
	
    public static final String FGF_LOGO = "fgflogo";
    public static final String FGF_LOGO_2 = "fgflogo-2";
    public static final String MESSAGE_BANNER = "messagebanner"; 
    private static final String MAGAZINES_META = "/magazines/meta";
    
    private static final String BOOKS_META = "/books/meta";
    private static final String AUDIOS_META = "/audios/meta";
    public static final String SORT_BY_TITLE = "title";
    public static final String SORT_BY_AVAILABLE_DATE = "availableDate";
    public static final String SORT_BY_RANK = "rank";
    public static final String SORT_BY_PERMISSION = "permission";
    public static final String ORDER_ASCENDING = "";
    /**
     * Suffix placed after a sort field: SORT_BY_RANK + ORDER_DESCENDING gives "rank desc".
     */
    public static final String ORDER_DESCENDING = " desc";
	/**
	 * Read from ServiceUrls on every call rather than cached, so a change of catalog host takes
	 * effect for the next request built.
	 */
	private String getBaseUrl() {
		return ServiceUrls.getCatalogUrl();
	}
	
	/**
	 * For catalogCode "c1" and app code "A" the URL is base + "catalogpackage/A/asset/image/c1".
	 */
	public SpringAndroidSpiceRequest<BannerResponse> getCatalogAssetImage(String catalogCode, String imageName) {
		String appCode = MelnevexConfig.getInstance().getEffectiveAppCode();
		return new BannerRequest(getBaseUrl()
				+ CATALOG_PACKAGE + appCode + ASSET_IMAGE + catalogCode);
	}
	
	public SpringAndroidSpiceRequest<ItemListResponse2> getPlaystoreDisneyProducts() {
		return new CatalogInfoRequest(getBaseUrl()
				+ APP_PATH + PLAYSTORE_PRODUCTS_WITH_DISNEY);
	}
	
	/**
	 * For item "42" the URL is base + "app/<code>/product/42/paymentchannels".
	 */
	public SpringAndroidSpiceRequest<PaymentChannelsResponse> getPaymentChannels(String catalogItemId) {
		return new PaymentChannelsRequest(getBaseUrl()
				+ APP_PATH + PRODUCT + catalogItemId + PAYMENT_CHANNELS);
	}
	
	/**
	 * Wraps the given URL unchanged, so the caller owns its whole form.
	 */
	public SpringAndroidSpiceRequest<ItemListResponse2> getPlainRequest(String url) {
		return new CatalogInfoRequest(url);
	}
	
	/**
	 * Looks the issue up under the shared app/global/ path rather than the per-app path, keyed by
	 * id alone.
	 */
	public SpringAndroidSpiceRequest<MagazineIssueResponse> getMagazineIssueById(String catalogCode, String id) {
		String appCode = MelnevexConfig.getInstance().getEffectiveAppCode();
		return new MagazineIssueRequest(getBaseUrl()
				+ APP_GLOBAL + MAGAZINE_ISSUE + id);
	}
	
	private static final String DISNEY_BOOKS_META = "/books/disney/meta";
	/**
	 * No separators are added between the app code, catalogCode and updatedDate, so callers must
	 * include any slash or query prefix inside those strings. homeLight and lastUpdate pass
	 * straight to CatalogRequest.
	 */
	public SpringAndroidSpiceRequest<CatalogResponse> getCatalogPackage(String catalogCode, String updatedDate, String sortField, boolean homeLight, boolean lastUpdate) {
		
		String appCode = MelnevexConfig.getInstance().getEffectiveAppCode();
		String baseUrl = ServiceUrls.useCatalogPackageUrl ? ServiceUrls.getCatalogUrl() : getBaseUrl();
		return new CatalogRequest(baseUrl
				+ CATALOG_PACKAGE + appCode + catalogCode + updatedDate, homeLight, lastUpdate);
	}


	/**
	 * Type 1 and any unmatched value give books/, 0 gives magazines/, 3 gives audios/ and 5 gives
	 * its own path; for example type 0 yields base + "app/<code>/magazines/categories".
	 */
	public SpringAndroidSpiceRequest<CategoryListResponse> getCategories(int type) {
		String path = BOOKS;
		if (type == 1)
			path = BOOKS;
		else if (type == 0)
			path = MAGAZINES;
		else if (type == 3)
			path = AUDIOS;
		else if (type == 5)
			path = DISNEY;

		String url = getBaseUrl() + APP_PATH + "/" + path
				+ "categories";
		return new CategoryListRequest(url);
	}

	/**
	 * Uses the same type mapping as getCategories but a host fixed in the string instead of
	 * getBaseUrl(); id 7 with type 3 yields ".../app/<code>/audios/category/7/subcategories".
	 */
	public SpringAndroidSpiceRequest<CategoryListResponse> getSubcategories(int id, int type) {
		String path = BOOKS;
		if (type == 1)
			path = BOOKS;
		else if (type == 0)
			path = MAGAZINES;
		else if (type == 3)
			path = AUDIOS;
		else if (type == 5)
			path = DISNEY;

		String url = "http://staging-api.example/" + APP_PATH + "/" + path + "category/" + id + "/subcategories";
		return new CategoryListRequest(url);
	}

	/**
	 * Puts an extra slash between the base and "app/global/book/", followed directly by
	 * catalogCode.
	 */
	public SpringAndroidSpiceRequest<CrossSaleResponse> getBookRequest(String catalogCode) {
		return new CrossSaleRequest(getBaseUrl() + "/" + APP_GLOBAL + BOOK
				+ catalogCode);
	}
	
	/**
	 * Selects the package with the c query parameter and always passes homeLight false and
	 * lastUpdate true.
	 */
	public SpringAndroidSpiceRequest<CatalogResponse> getCatalogPackageByCode(String code) {
		return new CatalogRequest(getBaseUrl()
				+ "/" + CATALOG_PACKAGE + MelnevexConfig.getInstance().getEffectiveAppCode() + "?c=" + code, false, true);
	}
	
	public SpringAndroidSpiceRequest<CatalogListResponse> getCatalogRequest(String url, boolean backgroundRequest) {
		return new CatalogListRequest(url, backgroundRequest);
	}
	
	public SpringAndroidSpiceRequest<DisneyBooksResponse> getBookListRequest(String url, boolean backgroundRequest) {
		return new DisneyBooksRequest(url, backgroundRequest);
	}
	
	public SpringAndroidSpiceRequest<CatalogListResponse> getBookCatalog(boolean backgroundRequest) {
		return new CatalogListRequest(getBaseUrl()
				+ BOOK_CATALOG, backgroundRequest);
	}

	/**
	 * mapKey names the stored response and eTagKey its entry in the stored ETag map. The callback
	 * is attached before the request is returned, so it is already set when the request runs.
	 */
	public SpringAndroidSpiceRequest<BookListResponse> getEtagCatalog(String url, String mapKey, String eTagKey, boolean backgroundRequest, EtagCatalogRequest.ResultCallback callback) {
		EtagCatalogRequest etagCatalogRequest = new EtagCatalogRequest(url, mapKey, eTagKey, backgroundRequest);
		etagCatalogRequest.setCallback(callback);
		return etagCatalogRequest;
	}
	
	/**
	 * The type reaches CatalogListRequest as an argument and does not appear in the URL.
	 */
	public SpringAndroidSpiceRequest<CatalogListResponse> getCatalogByType(int type) {
		return new CatalogListRequest(getBaseUrl() + APP_PATH + "/"+ CATALOG, type);
	}

	/**
	 * Magazine and any unmatched type use magazineissue/, audio uses audio/, and both book kinds
	 * use book/; the item id follows without a separator, for example ".../app/<code>/audio/55".
	 */
	public SpringAndroidSpiceRequest<CatalogItemResponse> getContentByType(String itemId, int type) {
		String path = MAGAZINE_ISSUE;
		if (type == ContentType.MAGAZINE.getIntValue())
			path = MAGAZINE_ISSUE;
		else if(type == ContentType.AUDIO.getIntValue())
			path = AUDIO;
		else if (type == ContentType.BOOK.getIntValue())
			path = BOOK;
		else if (type == ContentType.DISNEYBOOK.getIntValue())
			path = BOOK;
		
		String url = getBaseUrl() + APP_PATH + "/" + path + itemId;
		return new CatalogItemLoader(url);
	}
	
	/**
	 * For catalogCode "m3" the URL is base + "app/<code>/magazine/m3/issues".
	 */
	public SpringAndroidSpiceRequest<CollectionItemListResponse> getContentDetails(String catalogCode) {
		String url = getBaseUrl() + APP_PATH + "/" + MAGAZINE + catalogCode
				+ ISSUES;
		return new CollectionItemListRequest(url);
	}

	/**
	 * The book and type-5 keyword searches return a CatalogSearchListRequest, while the audio
	 * searches return a CatalogSearchRequest. Paging, country, query and the mature flag go to the
	 * request object rather than into the URL.
	 */
	public SpringAndroidSpiceRequest<BookListResult> getAuthorSearch(
			int pageNumber,
			int pageSize,
			String query,
			boolean showMatureContent,
			String applicableCountryCode
	) {
		String url = getBaseUrl() + APP_PATH + "/books/search/author";
		return new CatalogSearchListRequest(url, pageNumber, pageSize, applicableCountryCode, query, showMatureContent);

	}

	public SpringAndroidSpiceRequest<AudioListResponse> getAudioAuthorSearch(
			int pageNumber,
			int pageSize,
			String query,
			boolean showMatureContent,
			String applicableCountryCode
	) {
		String url = getBaseUrl() + APP_PATH + "/audios/search/author";
		return new CatalogSearchRequest(url, pageNumber, pageSize, applicableCountryCode, query, showMatureContent);

	}
	public SpringAndroidSpiceRequest<BookListResult> getBookKeywordSearch(
			int pageNumber,
			int pageSize,
			String query,
			boolean showMatureContent,
			String applicableCountryCode
	) {
		String url = getBaseUrl() + APP_PATH + "/books/search/keyword";

		return new CatalogSearchListRequest(url, pageNumber, pageSize, applicableCountryCode, query, showMatureContent);

	}
	public SpringAndroidSpiceRequest<BookListResult> getDisneyKeywordSearch(
			int pageNumber,
			int pageSize,
			String query,
			boolean showMatureContent,
			String applicableCountryCode
	) {
		String url = getBaseUrl() + APP_PATH + "/disney/search/keyword";
		return new CatalogSearchListRequest(url, pageNumber, pageSize, applicableCountryCode, query, showMatureContent);

	}

	public SpringAndroidSpiceRequest<AudioListResponse> getAudioKeywordSearch(
			int pageNumber,
			int pageSize,
			String query,
			boolean showMatureContent,
			String applicableCountryCode
	) {
		String url = getBaseUrl() + APP_PATH + "/audios/search/keyword";
		return new CatalogSearchRequest(url, pageNumber, pageSize, applicableCountryCode, query, showMatureContent);

	}
	
	public SpringAndroidSpiceRequest<ProductDetailResponse> getProductDetail(String itemId, int type) {
		// Type 1 or the DISNEYBOOK value gives "book/", 3 gives "audio/", and every other type
		// gives "magazine/"; itemId is handed to ProductDetailLoader separately instead of being
		// joined here.
		String typeStr = type != 1 && type != ContentType.DISNEYBOOK.getIntValue() ? type == 3 ? "audio/" : "magazine/" : "book/";
		String url = getBaseUrl() + APP_PATH
				+ "/" + typeStr;
		return new ProductDetailLoader(url, itemId);
	}
	
	public SpringAndroidSpiceRequest<PreviewUrlsResponse> getMagazineIssues(String productId) {
		// For product "p9" the URL is base + "app/<code>/magazineissue/p9/previewurls".
		String url = getBaseUrl() + APP_PATH + "/"
				+ MAGAZINE_ISSUE + productId + PREVIEW_URLS;
		return new PreviewUrlsRequest(url);
	}
	public SpringAndroidSpiceRequest<MagazineListResult> getMagazinesMeta() {
		String url = getBaseUrl() + APP_PATH + MAGAZINES_META;
		return new MagazineListLoader(url);
	}

	/**
	 * Adds start and length paging, an optional by=text filter, hideMature, countries and orderby.
	 * A null or empty text adds no filter and keeps the given level. A text containing "free" in
	 * any letter case forces the level to 0, even if UNDEFINED_PERMISSION was passed. For example,
	 * by "title" and text "Free Books" add "&title=Free Books" and end with
	 * "&maximumPermissionLevel=0".
	 */
	public SpringAndroidSpiceRequest<BookListResult> getBooksMeta(int maxPermissionLevel, String text, String by, String pageIndex, String pageSize, String sort, boolean hideMatureContent, String order) {
		String query = "";
		if(text != null && !text.isEmpty()) {
			query = "&" + by + "=" + text;
			if (text.toLowerCase().contains("free")) {
				maxPermissionLevel = 0;
			}
		}
		String url = getBaseUrl() + APP_PATH + BOOKS_META + "?start=" + pageIndex + "&length=" + pageSize + query + "&hideMature="+ hideMatureContent + "&countries=" + sort+"&orderby="+order;
		// With the sentinel 88 the parameter is omitted entirely, and any other value, including
		// 0, is sent.
		if (maxPermissionLevel != UNDEFINED_PERMISSION) {
			url += "&maximumPermissionLevel=" + maxPermissionLevel;
		}
		return new BookListLoader(url);
	}
	
	/**
	 * Uses the same query layout as getBooksMeta but never adds a permission level and has no
	 * "free" rule.
	 */
	public SpringAndroidSpiceRequest<DisneyBookListResult> getDisneyBooksMeta(String text, String by, String pageIndex, String pageSize, String sort, boolean hideMatureContent, String order) {
		String query = "";
		if(text != null && !text.isEmpty()) {
			query = "&" + by + "=" + text;
		}
		String url = getBaseUrl() + APP_PATH + DISNEY_BOOKS_META + "?start=" + pageIndex + "&length=" + pageSize + query + "&hideMature="+ hideMatureContent + "&countries=" + sort+"&orderby="+order;

		return new DisneyBookListLoader(url);
	}
	
	/**
	 * Mirrors getBooksMeta for audios, including the rule that a "free" text forces level 0.
	 */
	public SpringAndroidSpiceRequest<AudioListResponse> getAudiosMeta(int maxPermissionLevel, String text, String by, String pageIndex, String pageSize, String sort, boolean hideMatureContent, String order) {
		String query = "";
		if(text != null && !text.isEmpty()) {
			query = "&" + by + "=" + text;
			if (text.toLowerCase().contains("free")) {
				maxPermissionLevel = 0;
			}
		}
		String url = getBaseUrl() + APP_PATH + AUDIOS_META + "?start=" + pageIndex + "&length=" + pageSize + query + "&hideMature="+ hideMatureContent + "&countries=" + sort+"&orderby="+order;
		if (maxPermissionLevel != UNDEFINED_PERMISSION) {
			url += "&maximumPermissionLevel=" + maxPermissionLevel;
		}
		return new AudioListLoader(url);
	}

	public SpringAndroidSpiceRequest<CrossSaleResponse> getCrossSale(String app_code,String id, String product) {
		// The cross-sale list has its own host; the setting melnevex.crosssale.url can point it elsewhere.
		String url = System.getProperty("melnevex.crosssale.url", "https://api.example/") + "app/" + MelnevexConfig.getInstance().getEffectiveAppCode() + "/crosssale/" + id + "/"+ product;
		return new CrossSaleRequest(url);
	}

	public SpringAndroidSpiceRequest<BookListResult> searchBooksByKeyword(String text) {
		// The text becomes a path segment after the trailing slash of BOOKS_KEYWORD_SEARCH. That
		// constant is declared further down, but as a compile-time String constant it already has
		// its value here. searchBooksByKeywordDirect builds the same URL.
		String url = getBaseUrl() + APP_PATH + BOOKS_KEYWORD_SEARCH + text;
		return new BookListLoader(url);
	}

	public SpringAndroidSpiceRequest<BookListResult> searchBooksByKeywordDirect(String text) {
		String url = getBaseUrl() + APP_PATH + BOOKS_KEYWORD_SEARCH + text;
		return new BookListLoader(url);
	}

	private static final String BOOKS_KEYWORD_SEARCH = "/books/search/keyword/";
	private static final String BOOKS_AUTHOR_SEARCH = "/books/search/author/";
	/**
	 * bookId "9" gives "9/download/pdf/sample", which is then appended after "/book/".
	 */
	private static final String PDF_SAMPLE_FORMAT = "%s/download/pdf/sample";
	private static final String CONTENT_ASSETS = "/contentAssets";
	public SpringAndroidSpiceRequest<PageMappingService> getPdfSample(final String bookId) {

		String code = String.format(PDF_SAMPLE_FORMAT, bookId);
		String url = getBaseUrl() + APP_PATH
				+ "/book/" + code;

		// Anonymous request that GETs the URL with the custom-header rest template and maps the
		// body to PageMappingService.
		SpringAndroidSpiceRequest<PageMappingService> request = new MelnevexSpiceRequest<PageMappingService>(url, PageMappingService.class) {
			@Override
			public PageMappingService loadDataFromNetwork() throws Exception {
				return fetchPdfSample();
			}

			public PageMappingService fetchPdfSample() throws Exception {
				return getCustomHeaderRest().getForObject(getUrl(), PageMappingService.class);
			}
		};
		return request;
	}

	public SpringAndroidSpiceRequest<FileInfoListResponse> getContentAssets(final String itemId , int new_book_version, int ib_version) {
		String code = itemId;
		// itemId "b1" gives base + "app/<code>/book/b1/contentAssets".
		String url = getBaseUrl() + APP_PATH
				+ "/book/" + code + CONTENT_ASSETS;
		SpringAndroidSpiceRequest<FileInfoListResponse> request = new MelnevexSpiceRequest<FileInfoListResponse>(url, FileInfoListResponse.class) {
			@Override
			public FileInfoListResponse loadDataFromNetwork() throws Exception {
				return fetchContentAssets();
			}

			public FileInfoListResponse fetchContentAssets() throws Exception {
				return getCustomHeaderRest().getForObject(getUrl(), FileInfoListResponse.class);
			}
		};
		return request;
	}

	/**
	 * Returns the path fixed at class load, in the form "app/<code>".
	 */
	public static String getAppPath() {
		return APP_PATH;
	}

	private static final String PURCHASABLE_PLANS_FORMAT = "/user/%d/uihelper/purchasablePlans";
	public SpringAndroidSpiceRequest<PaidPlanResponse> getPurchasablePlans(AuthToken authToken) {
		// %d needs an integral user id; String.format throws IllegalFormatConversionException
		// otherwise. User 15 gives "/user/15/uihelper/purchasablePlans", appended to the base with
		// no app path.
		String code = String.format(PURCHASABLE_PLANS_FORMAT, authToken.getUserId());
		String url = getBaseUrl() + code;
		// Built on AuthorizedService with the token and fetched through getAuthorRest, not
		// getCustomHeaderRest like the other requests here.
		return new AuthorizedService<PaidPlanResponse>(PaidPlanResponse.class, url, authToken) {
			@Override
			public PaidPlanResponse loadDataFromNetwork() throws Exception {
				return fetchPurchasablePlans();
			}

			public PaidPlanResponse fetchPurchasablePlans() throws Exception {
				PaidPlanResponse res = getAuthorRest().getForObject(getUrl(), PaidPlanResponse.class);
				return (PaidPlanResponse) res;
			}
		};
	}

}
