/*
 * Builds shop API URLs and wraps each one in a request object for book, magazine, audio,
 * SkillLane, search, category, top chart, review, rating and also-bought data; nothing here sends
 * a request itself. Most URLs start from ServiceUrls.getShopV4Url() followed by "app/<appcode>/",
 * where appcode is the storage folder name read when the service is created. Others start from a
 * link URL supplied by the caller. Most paths are built with Uri.Builder, which encodes each
 * segment; the search and some also-bought URLs are joined as plain strings. The hide-mature flag
 * comes from the parental-control setting, read again on each call, unless the caller passes it
 * in.
 */
package melnevex.libv3.servicev4.shop;

import android.net.Uri;
import android.text.TextUtils;

import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLaneChapterStreamingUrlRequest;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.libv3.service.shop.ObGetWidgetV2;
import melnevex.libv3.servicev4.shop.category.CategoryRequestResult;
import melnevex.libv3.servicev4.shop.category.CategorySortMenuJson;
import melnevex.libv3.servicev4.shop.checker.parentcodevalue.BundleCheckerRequest;
import melnevex.libv3.servicev4.shop.detail.DetailInfoRequest;
import melnevex.libv3.servicev4.shop.detail.audio.AudioDetailRequest;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;
import melnevex.libv3.servicev4.shop.detail.backissue.DetailBackIssueRequest;
import melnevex.libv3.servicev4.shop.detail.backissue.model.DetailBackIssueResult;
import melnevex.libv3.servicev4.shop.detail.book.BookDetailInfoRequest;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfoResult;
import melnevex.libv3.servicev4.shop.detail.magazine.MagazineDetailInfoRequest;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfoResult;
import melnevex.libv3.servicev4.shop.detail.otherissues.DefailOtherIssueRequest;
import melnevex.libv3.servicev4.shop.detail.otherissues.UserAlsoBoughtRequest;
import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueResult;
import melnevex.libv3.servicev4.shop.detail.rating.DetailRatingRequest;
import melnevex.libv3.servicev4.shop.detail.rating.model.DetailRatingJson;
import melnevex.libv3.servicev4.shop.detail.review.DetailReviewRequest;
import melnevex.libv3.servicev4.shop.detail.review.model.DetailReviewResult;
import melnevex.libv3.servicev4.shop.publisher.PublisherCategoryJson;
import melnevex.libv3.servicev4.shop.search.SearchShopRequest;
import melnevex.libv3.servicev4.shop.search.model.SearchShopResult;
import melnevex.libv3.servicev4.shop.skillane.ObGetSkillLaneServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.shop.topchart.TopchartCategoriesMenuRequestResult;
import melnevex.libv3.servicev4.shop.topchart.TopchartPaymentMenuRequestResult;
import melnevex.libv3.servicev4.shop.topchart.TopchartWidgetJson;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;

public class ShopService {

    /**
     * Values for the search "type" query parameter chosen in requestGetSearchShopInfoByType;
     * TYPE_SEARCH_ALL is sent for ContentType.NONE.
     */
    private String TYPE_SEARCH_BOOK = "book";
    private String TYPE_SEARCH_MAGAZINE = "magazine";
    private String TYPE_SEARCH_AUDIO = "audio";
    private String TYPE_SEARCH_DISNEY = "disney";
    private String TYPE_SEARCH_SKILLLANE = "skilllane";
    private String TYPE_SEARCH_ALL = "all";
    /**
     * Used by setHideMatureContent; the leading "&" means the URL it is appended to must already
     * contain "?" for the result to be a valid query.
     */
    private String QUERY_PARAM_HIDEMATURE = "&hideMature=";
    /**
     * Evaluated once per ShopService instance, so a later change to StorageManager.folderName does
     * not reach an existing instance; used both as the path segment after "app" and as the app
     * name given to most requests.
     */
    private String appcode = StorageManager.folderName;

    /**
     * Read on every call rather than cached, so a change in ServiceUrls takes effect for the next
     * request built.
     */
    private String getUrlapiPath() {
        return ServiceUrls.getShopV4Url();
    }

    /**
     * Result has the form <base>/app/<appcode>/book/<bookCode>?hideMature=<flag>; because
     * appendPath encodes the segment, a code such as "a/b" stays one segment as "a%2Fb".
     */
    public BaseMelnevexRequest<BookDetailInfoResult> requestBookDetail(String bookCode) {
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode);
        builder.appendPath("book");
        builder.appendPath(bookCode);
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String url = builder.build().toString();
        // Requires a logged-in session: the access token is read through the session chain when
        // the request is built, so it carries whichever token is current at that moment.
        return new BookDetailInfoRequest(url, appcode, UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }


    /**
     * The link URL is used exactly as given, with no hideMature parameter added; className selects
     * the type the response is read into, which is why the return type is raw.
     */
    public BaseMelnevexRequest requestDetailInfoWithLinkUrl(String linkUrl, Class className) {
        return new DetailInfoRequest(linkUrl, className, appcode, UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }


    /**
     * Looks up a single issue under "magazineissue"; requestMagazineDetailByHeadCode uses the
     * "magazine" segment with a head code but returns the same result type.
     */
    public BaseMelnevexRequest<MagazineDetailInfoResult> requestMagazineDetail(String magazineCode) {
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode);
        builder.appendPath("magazineissue");
        builder.appendPath(magazineCode);
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String url = builder.build().toString();
        return new MagazineDetailInfoRequest(url, MagazineDetailInfoResult.class, appcode, UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }

    /**
     * Same shape as requestBookDetail but under the "audio" segment and read into AudioDetailJson.
     */
    public BaseMelnevexRequest<AudioDetailJson> requestAudioDetail(String audiocode) {
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode);
        builder.appendPath("audio");
        builder.appendPath(audiocode);
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String url = builder.build().toString();
        return new AudioDetailRequest(url, appcode, UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }


    public BaseMelnevexRequest<MagazineDetailInfoResult> requestMagazineDetailByHeadCode(String headcode) {
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode);
        builder.appendPath("magazine");
        builder.appendPath(headcode);
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String url = builder.build().toString();
        return new MagazineDetailInfoRequest(url, MagazineDetailInfoResult.class, appcode, UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }

    /**
     * Pages through the back issues of a magazine head code; for example start 20 and length 10
     * gives .../magazine/<headcode>/backissue?start=20&length=10&hideMature=<flag>.
     */
    public BaseMelnevexRequest<DetailBackIssueResult> requestBackIssue(String headcode, int start, int length) {
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode)
                .appendPath("magazine")
                .appendPath(headcode)
                .appendPath("backissue")
                .appendQueryParameter("start", String.valueOf(start))
                .appendQueryParameter("length", String.valueOf(length))
                .appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String url = builder.build().toString();
        return new DetailBackIssueRequest(url, appcode, UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());

    }


    public BaseMelnevexRequest<DetailOtherIssueResult> requestIssueByAuthor(String code, int authorId, ContentType contentType) {
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode);
        // Only DISNEYBOOK selects the "disney" segment; every other type, magazines included, goes
        // under "book". For example code "C" with author 7 gives .../disney/C/author/7 for a
        // Disney book and .../book/C/author/7 for anything else.
        if (contentType == ContentType.DISNEYBOOK) {
            builder.appendPath("disney")
                    .appendPath(code);
        } else {
            builder.appendPath("book")
                    .appendPath(code);
        }
        builder.appendPath("author")
                .appendPath(String.valueOf(authorId));
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String url = builder.build().toString();
        return new DefailOtherIssueRequest(url, appcode, UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }

    /**
     * Books related to the given book code, read into the same result type as the author list.
     */
    public BaseMelnevexRequest<DetailOtherIssueResult> requestRelatedBook(String code) {
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode)
                .appendPath("book")
                .appendPath(code)
                .appendPath("relate")
                .appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String url = builder.build().toString();
        return new DefailOtherIssueRequest(url, appcode, UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }

    /**
     * Magazines and newspapers are reviewed under "magazineissue" and all other types under
     * "book"; the request is built without an access token.
     */
    public BaseMelnevexRequest<DetailReviewResult> requestReview(ContentType type, String code) {
        // Falls back to false when MelnevexConfig has no context; isHideMature(), used elsewhere,
        // passes the context through without this check.
        boolean isReviewHideMature = false;
        if (MelnevexConfig.getInstance().getContext() != null) {
            isReviewHideMature = ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext());
        }
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode);
        if ((type == ContentType.MAGAZINE) || (type == ContentType.NEWSPAPER)) {
            builder.appendPath("magazineissue");
        } else {
            builder.appendPath("book");
        }
        builder.appendPath(code)
                .appendPath("review")
                .appendQueryParameter("hideMature", String.valueOf(isReviewHideMature));
        return new DetailReviewRequest(builder.build().toString(), appcode);
    }

    /**
     * Unlike the other builders, the caller supplies the app name, the token and the hide-mature
     * flag. For example, query "a b", start 0, length 20 and AUDIO give
     * <base>app/<appName>/widget/search?keyword=a%20b&start=0&length=20&type=audio&hideMature=false.
     */
    public BaseMelnevexRequest<SearchShopResult> requestGetSearchShopInfoByType(ContentType contentType, boolean isHideMature, String query, int start, int length, String appName, String authToken) {

        // Built by string concatenation, with query encoded before it is inserted. The base URL must end
        // with "/" for "app/" to join correctly.
        String urlString = getUrlapiPath()
                .concat("app/")
                .concat(appName)
                .concat("/widget/search?keyword=")
                .concat(Uri.encode(query))
                .concat("&start=")
                .concat(String.valueOf(start))
                .concat("&length=")
                .concat(String.valueOf(length));
        // NONE searches all types, MAGAZINE and NEWSPAPER share "magazine", and any type not named
        // here, BOOK and NOVEL included, falls through to "book".
        if (contentType == ContentType.NONE) {
            urlString = urlString.concat("&type=" + TYPE_SEARCH_ALL);
        } else {
            if ((contentType == ContentType.MAGAZINE) || (contentType == ContentType.NEWSPAPER)) {
                urlString = urlString.concat("&type=" + TYPE_SEARCH_MAGAZINE);
            } else if (contentType == ContentType.AUDIO) {
                urlString = urlString.concat("&type=" + TYPE_SEARCH_AUDIO);
            } else if (contentType == ContentType.DISNEYBOOK) {
                urlString = urlString.concat("&type=" + TYPE_SEARCH_DISNEY);
            } else if (contentType == ContentType.SKILLLANE) {
                urlString = urlString.concat("&type=" + TYPE_SEARCH_SKILLLANE);
            } else {
                urlString = urlString.concat("&type=" + TYPE_SEARCH_BOOK);
            }
        }
        // The flag comes from the parameter, not from the parental-control setting, so the caller
        // decides whether mature items are hidden.
        urlString = setHideMatureContent(urlString, isHideMature);
        return new SearchShopRequest(urlString, appName, authToken);
    }

    /**
     * Appends "&hideMature=<flag>" as plain text with no check for an existing "?", so the
     * caller's URL must already have a query part or end with "?".
     */
    private String setHideMatureContent(String urlString, boolean isHideMature) {
        urlString = urlString.concat(QUERY_PARAM_HIDEMATURE + isHideMature);
        return urlString;
    }

    /**
     * Joined as a string, so contentCode is not encoded and must already be URL-safe; the trailing
     * "?" makes the result .../book/<code>/alsoBought?&hideMature=<flag>.
     */
    public BaseMelnevexRequest<DetailOtherIssueResult> requestBookDetailUserAlsoBought(String contentCode, boolean isHideMature) {
        String urlString = getUrlapiPath()
                + "app/"
                + appcode
                + "/book/"
                + contentCode
                + "/alsoBought?";
        urlString = setHideMatureContent(urlString, isHideMature);
        return new UserAlsoBoughtRequest(urlString, appcode);
    }

    /**
     * The path has no alsoBought segment: it is .../magazine/<code>/issue/<issueCode> for MAGAZINE
     * and .../newspaper/<code>/issue/<issueCode> for NEWSPAPER. Any other type adds no segment, so
     * the code follows appcode directly. The hideMature value is the caller's flag.
     */
    public BaseMelnevexRequest<DetailOtherIssueResult> requestMagazineUserAlsoBought(String code, String issueCode, boolean isHideMature, ContentType contenttype) {
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode);
        if (contenttype == ContentType.MAGAZINE) {
            builder.appendPath("magazine");
        } else if (contenttype == ContentType.NEWSPAPER) {
            builder.appendPath("newspaper");
        }
        builder.appendPath(code);
        builder.appendPath("issue")
                .appendPath(issueCode);
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature));
        return new UserAlsoBoughtRequest(builder.build().toString(), appcode);
    }

    /**
     * Audio counterpart of requestBookDetailUserAlsoBought, with the same plain-string joining and
     * the same trailing "?&hideMature=<flag>".
     */
    public BaseMelnevexRequest<DetailOtherIssueResult> requestAudioDetailUserAlsoBought(String contentCode, boolean isHideMature) {
        String urlString = getUrlapiPath()
                + "app/"
                + appcode
                + "/audio/"
                + contentCode
                + "/alsoBought?";
        urlString = setHideMatureContent(urlString, isHideMature);
        return new UserAlsoBoughtRequest(urlString, appcode);
    }


    /**
     * Two hide-mature values are used: the query parameter comes from isHideMature(), and the
     * constructor flag comes from the locally guarded setting, which is false when there is no
     * context.
     */
    public BaseMelnevexRequest<CategoryRequestResult> requestCategory(ContentType type) {
        boolean isCategoryHideMature = false;
        if (MelnevexConfig.getInstance().getContext() != null) {
            isCategoryHideMature = ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext());
        }
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode)
                .appendPath("widgets");
        // Each listed type maps to its widget group; any other type, such as NONE, adds no
        // segment, giving .../widgets/categories. BOOK, for example, gives
        // .../widgets/books/categories?hideMature=<flag>.
        if (type == ContentType.BOOK) {
            builder.appendPath("books");
        } else if (type == ContentType.MAGAZINE) {
            builder.appendPath("magazines");
        } else if (type == ContentType.NEWSPAPER) {
            builder.appendPath("newspapers");
        } else if (type == ContentType.NOVEL) {
            builder.appendPath("novel");
        } else if (type == ContentType.DISNEYBOOK) {
            builder.appendPath("disney");
        } else if (type == ContentType.AUDIO) {
            builder.appendPath("audio");
        } else if (type == ContentType.SKILLLANE) {
            builder.appendPath("skilllane");
        }
        builder.appendPath("categories");
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String url = builder.build().toString();
        return new ObGetWidgetV2<>(url, CategoryRequestResult.class, appcode, isCategoryHideMature);
    }

    /**
     * Same type mapping and hide-mature handling as requestCategory; only the final segment
     * "newcategories" differs.
     */
    public BaseMelnevexRequest<CategoryRequestResult> requestNewCategory(ContentType type) {
        boolean isCategoryHideMature = false;
        if (MelnevexConfig.getInstance().getContext() != null) {
            isCategoryHideMature = ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext());
        }
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode)
                .appendPath("widgets");
        if (type == ContentType.BOOK) {
            builder.appendPath("books");
        } else if (type == ContentType.MAGAZINE) {
            builder.appendPath("magazines");
        } else if (type == ContentType.NEWSPAPER) {
            builder.appendPath("newspapers");
        } else if (type == ContentType.NOVEL) {
            builder.appendPath("novel");
        } else if (type == ContentType.DISNEYBOOK) {
            builder.appendPath("disney");
        } else if (type == ContentType.AUDIO) {
            builder.appendPath("audio");
        } else if (type == ContentType.SKILLLANE) {
            builder.appendPath("skilllane");
        }
        builder.appendPath("newcategories");
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String url = builder.build().toString();
        return new ObGetWidgetV2<>(url, CategoryRequestResult.class, appcode, isCategoryHideMature);
    }

    /**
     * appendQueryParameter adds to the link's existing query rather than replacing a parameter, so
     * a link that already carries hideMature ends up with two of them. The parental-control
     * setting is read twice, once for the query and once for the constructor flag.
     */
    public BaseMelnevexRequest<CategoryRequestResult> requestCategoryByLinkUrl(String linkUrl) {
        String url = Uri.parse(linkUrl)
                .buildUpon()
                .appendQueryParameter("hideMature", String.valueOf(isHideMature()))
                .build()
                .toString();
        return new ObGetWidgetV2<>(url, CategoryRequestResult.class, appcode, isHideMature());
    }


    /**
     * Publisher list under the same widget-group mapping as requestCategory, ending in
     * "publishers" and read into PublisherCategoryJson.
     */
    public BaseMelnevexRequest<PublisherCategoryJson> requestCategorySubPublisher(ContentType type) {
        boolean isCategoryHideMature = false;
        if (MelnevexConfig.getInstance().getContext() != null) {
            isCategoryHideMature = ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext());
        }
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode)
                .appendPath("widgets");
        if (type == ContentType.BOOK) {
            builder.appendPath("books");
        } else if (type == ContentType.MAGAZINE) {
            builder.appendPath("magazines");
        } else if (type == ContentType.NEWSPAPER) {
            builder.appendPath("newspapers");
        } else if (type == ContentType.NOVEL) {
            builder.appendPath("novel");
        } else if (type == ContentType.DISNEYBOOK) {
            builder.appendPath("disney");
        } else if (type == ContentType.AUDIO) {
            builder.appendPath("audio");
        } else if (type == ContentType.SKILLLANE) {
            builder.appendPath("skilllane");
        }
        builder.appendPath("publishers");
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String url = builder.build().toString();
        return new ObGetWidgetV2<>(url, PublisherCategoryJson.class, appcode, isCategoryHideMature);
    }


    /**
     * Same as requestCategorySubPublisher, but the final segment is "newpublisher".
     */
    public BaseMelnevexRequest<PublisherCategoryJson> requestCategoryPublisher(ContentType type) {
        boolean isCategoryHideMature = false;
        if (MelnevexConfig.getInstance().getContext() != null) {
            isCategoryHideMature = ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext());
        }
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode)
                .appendPath("widgets");
        if (type == ContentType.BOOK) {
            builder.appendPath("books");
        } else if (type == ContentType.MAGAZINE) {
            builder.appendPath("magazines");
        } else if (type == ContentType.NEWSPAPER) {
            builder.appendPath("newspapers");
        } else if (type == ContentType.NOVEL) {
            builder.appendPath("novel");
        } else if (type == ContentType.DISNEYBOOK) {
            builder.appendPath("disney");
        } else if (type == ContentType.AUDIO) {
            builder.appendPath("audio");
        } else if (type == ContentType.SKILLLANE) {
            builder.appendPath("skilllane");
        }
        builder.appendPath("newpublisher");
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String url = builder.build().toString();
        return new ObGetWidgetV2<>(url, PublisherCategoryJson.class, appcode, isCategoryHideMature);
    }

    /**
     * Returns null when the base URL is empty, so callers must handle a null request.
     */
    public BaseMelnevexRequest<TopchartCategoriesMenuRequestResult> requestTopchartMenu(ContentType type, int start, int length, int sorttype) {
        if (TextUtils.isEmpty(getUrlapiPath()) || (Uri.parse(getUrlapiPath()) == null)) {
            return null;
        }
        boolean isCategoryHideMature = false;
        if (MelnevexConfig.getInstance().getContext() != null) {
            isCategoryHideMature = ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext());
        }
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode)
                .appendPath("widgets");
        if (type == ContentType.BOOK) {
            builder.appendPath("books");
        } else if (type == ContentType.MAGAZINE) {
            builder.appendPath("magazines");
        } else if (type == ContentType.NEWSPAPER) {
            builder.appendPath("newspapers");
        } else if (type == ContentType.NOVEL) {
            builder.appendPath("novel");
        } else if (type == ContentType.DISNEYBOOK) {
            builder.appendPath("disney");
        } else if (type == ContentType.AUDIO) {
            builder.appendPath("audio");
        } else if (type == ContentType.SKILLLANE) {
            builder.appendPath("skilllane");
        }
        // sorttype 0 selects "topchart" and 1 selects "newarrival"; any other value adds no
        // segment. No hideMature query parameter is added, and the parental-control flag reaches
        // only the request constructor.
        if (sorttype == 0) {
            builder.appendPath("topchart");
        } else if (sorttype == 1) {
            builder.appendPath("newarrival");
        }
        String url = builder.build().toString();
        return new ObGetWidgetV2<>(url, TopchartCategoriesMenuRequestResult.class, appcode, isCategoryHideMature);
    }

    /**
     * Adds paging to a caller-supplied widget link, for example start 0 and length 20 give
     * <link>?start=0&length=20. The hide-mature flag given to the request is always false.
     */
    public BaseMelnevexRequest<WidgetRequestResultServiceV4> requestWidgetInfo(String linkUrl, int start, int length) {
        Uri.Builder builder = Uri.parse(linkUrl)
                .buildUpon()
                .appendQueryParameter("start", String.valueOf(start))
                .appendQueryParameter("length", String.valueOf(length));
        return new ObGetWidgetV2<WidgetRequestResultServiceV4>(builder.build().toString(), WidgetRequestResultServiceV4.class, appcode, false);
    }

    /**
     * The app segment of the path comes from the appName argument, while the request itself is
     * created with this service's appcode; parentCode is handed to the request and is not part of
     * the URL.
     */
    public BundleCheckerRequest requestBundleParentCode(String appName, String contentcode, String parentCode) {

        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appName)
                .appendPath("bundle")
                .appendPath(contentcode);
        return new BundleCheckerRequest(builder.build().toString(), appcode, parentCode);
    }

    /**
     * The link is parsed and rebuilt without changes, and the hide-mature flag given to the
     * request is false.
     */
    public BaseMelnevexRequest<CategorySortMenuJson> requestCategorySortMenuJson(String linkUrl) {
        Uri.Builder builder = Uri.parse(linkUrl)
                .buildUpon();

        return new ObGetWidgetV2<CategorySortMenuJson>(builder.build().toString(), CategorySortMenuJson.class, appcode, false);
    }

    public BaseMelnevexRequest<TopchartWidgetJson> requestTopchartWidgetInfo(String urlString, int start, int length) {
        // Returns null instead of a request in this case, so callers must check the result.
        if (Uri.parse(urlString) == null) {
            return null;
        }
        Uri.Builder builder = Uri.parse(urlString)
                .buildUpon()
                .appendQueryParameter("start", String.valueOf(start))
                .appendQueryParameter("length", String.valueOf(length))
                .appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        // isHideMature() is called again here, so the setting is read twice while this request is
        // built.
        return new ObGetWidgetV2<>(builder.build().toString(), TopchartWidgetJson.class, appcode, isHideMature());
    }

    /**
     * Uses the guarded setting, which is false without a context, for both the query parameter and
     * the constructor flag, so the two always agree.
     */
    public BaseMelnevexRequest<TopchartPaymentMenuRequestResult> requestTopchartMenuInfo(String linkUrl) {
        boolean isCategoryHideMature = false;
        if (MelnevexConfig.getInstance().getContext() != null) {
            isCategoryHideMature = ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext());
        }
        Uri.Builder builder = Uri.parse(linkUrl)
                .buildUpon()
                .appendQueryParameter("hideMature", String.valueOf(isCategoryHideMature));
        return new ObGetWidgetV2<>(builder.build().toString(), TopchartPaymentMenuRequestResult.class, appcode, isCategoryHideMature);
    }


    public BaseMelnevexRequest<DetailSkillLaneRequestResultServiceV4> requestSkillLaneDetail(String linkUrl) {
        boolean isCategoryHideMature = false;
        if (MelnevexConfig.getInstance().getContext() != null) {
            isCategoryHideMature = ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext());
        }
        // The link URL is passed through unchanged; only the parental-control flag is added, as a
        // constructor argument.
        return new ObGetSkillLaneServiceV4(linkUrl, appcode, isCategoryHideMature);
    }

    /**
     * Fixed path .../widgets/skilllane/feature with no hideMature query parameter; the flag goes
     * only to the request.
     */
    public BaseMelnevexRequest<WidgetRequestResultServiceV4> requestSkillLaneFeature() {
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode)
                .appendPath("widgets")
                .appendPath("skilllane")
                .appendPath("feature");
        String url = builder.build().toString();
        return new ObGetWidgetV2<WidgetRequestResultServiceV4>(url, WidgetRequestResultServiceV4.class, appcode, isHideMature());
    }

    /**
     * apiKey takes the place of appcode both in the path and as the app name of the request. For
     * example, code "K" and chapterOrder 3 give <base>/app/<apiKey>/skilllane/course/K/chapter/3.
     */
    public BaseMelnevexRequest<SkillLaneChapterStreamingUrlResult> requestSkillLaneStreamingUrl(String apiKey, String code, int chapterOrder, int version) {
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(apiKey)
                .appendPath("skilllane")
                .appendPath("course")
                .appendPath(code)
                .appendPath("chapter")
                .appendPath(String.valueOf(chapterOrder));
        String url = builder.build().toString();
        return new SkillLaneChapterStreamingUrlRequest(url, apiKey, isHideMature());
    }

    /**
     * MAGAZINE and NEWSPAPER map to "magazineissue", AUDIO to "audio", and everything else to
     * "book"; the request is built without an access token.
     */
    public BaseMelnevexRequest<DetailRatingJson> requestRatingByIssueCode(String issuecode, ContentType contentType) {
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode);
        if ((contentType == ContentType.MAGAZINE) || (contentType == ContentType.NEWSPAPER)) {
            builder.appendPath("magazineissue");
        } else if (contentType == ContentType.AUDIO) {
            builder.appendPath("audio");
        } else {
            builder.appendPath("book");
        }
        builder.appendPath(issuecode);
        builder.appendPath("rating");
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        return new DetailRatingRequest(builder.build().toString(), appcode);
    }

    /**
     * Only MAGAZINE and NEWSPAPER add the "magazine" segment; for any other type the head code
     * follows appcode directly, giving .../app/<appcode>/<headcode>/rating.
     */
    public BaseMelnevexRequest<DetailRatingJson> requestRatingByHeadcode(String headcode, ContentType contentType) {
        Uri.Builder builder = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(appcode);
        if ((contentType == ContentType.MAGAZINE) || (contentType == ContentType.NEWSPAPER)) {
            builder.appendPath("magazine");
        }
        builder.appendPath(headcode);
        builder.appendPath("rating");
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));

        return new DetailRatingRequest(builder.build().toString(), appcode);
    }

    /**
     * Reads the parental-control setting anew on every call, with the context from MelnevexConfig
     * passed in as is; the result is used both as a query value and as a request flag throughout
     * this class.
     */
    private boolean isHideMature() {
        return ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext());
    }
}
