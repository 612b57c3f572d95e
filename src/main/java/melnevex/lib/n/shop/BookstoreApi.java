/*
 * Builds one catalog request of the shop service per call, without running it. Each method appends
 * a method name to getBaseUrl() and hands that URL and its arguments to a task class. The task
 * comes back as a SpiceRequest, which the caller executes to receive a typed result. The two meta
 * calls take a category code, a keyword and a paging window; the info calls take a list of codes;
 * every call takes the shared WidgetRequest.
 */
package melnevex.lib.n.shop;

import java.util.List;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.catalog.BookInfosResult;
import melnevex.lib.catalog.BookInfosTask;
import melnevex.lib.catalog.MagazineInfosExResult;
import melnevex.lib.catalog.MagazineInfosExTask;
import melnevex.lib.catalog.MagazineIssueInfosResult;
import melnevex.lib.catalog.MagazineIssueInfosTask;
import melnevex.lib.catalog.MetaBookInfosResult;
import melnevex.lib.catalog.MetaBookInfosTask;
import melnevex.lib.catalog.MetaMagazineInfosResult;
import melnevex.lib.catalog.MetaMagazineInfosTask;
import melnevex.lib.widget.api.WidgetInfoResponse;
import melnevex.lib.widget.api.WidgetInfoTask;
import melnevex.lib.widget.api.WidgetRequest;
import melnevex.lib.ookbeeme.service.ApiClientBase;

/**
 * Book shop service client.
 */
public class BookstoreApi extends ApiClientBase {

  private static final String META_MAGAZINE_INFOS_METHOD = "GetMetaMagazineInfos";
  private static final String META_BOOK_INFOS_METHOD = "GetMetaBookInfos";
  private static final String EMPTY_METHOD_B = "";
  private static final String EMPTY_METHOD_A = "";
  private static final String BOOK_INFOS_METHOD = "GetBookInfos";
  private static final String MAGAZINE_INFOS_EX_METHOD = "GetMagazineInfosEx";
  private static final String MAGAZINE_ISSUE_INFOS_METHOD = "GetMagazineIssueInfos";
  private static final String WIDGET_INFO_METHOD = "GetWidgetInfo";

  public BookstoreApi(String endpoint, String service) {
    super(endpoint, service);
  }

  /**
   * Arguments arrive as length then start, but the task gets start then length, so keep that order
   * when changing either side.
   */
  public SpringAndroidSpiceRequest<MetaMagazineInfosResult> getMetaMagazineInfos(String catCode, String keyword, int length, int start, WidgetRequest request) {
    return new MetaMagazineInfosTask(getBaseUrl() + META_MAGAZINE_INFOS_METHOD, catCode, keyword, start, length, request);
  }

  public SpringAndroidSpiceRequest<MetaBookInfosResult> getMetaBookInfos(String catCode, String keyword, int length, int start, WidgetRequest request) {
    return new MetaBookInfosTask(getBaseUrl() + META_BOOK_INFOS_METHOD, catCode, keyword, start, length, request);
  }

  /**
   * Widget lookup is the only call that takes a single code rather than a list.
   */
  public SpringAndroidSpiceRequest<WidgetInfoResponse> getWidgetInfo(WidgetRequest request, String code) {
    return new WidgetInfoTask(getBaseUrl() + WIDGET_INFO_METHOD, request, code);
  }

  /**
   * The three list calls differ only in method name and result type, and each passes its codes
   * list to the task as given.
   */
  public SpringAndroidSpiceRequest<MagazineIssueInfosResult> getMagazineIssueInfos(WidgetRequest request, List<String> codes) {
    return new MagazineIssueInfosTask(getBaseUrl() + MAGAZINE_ISSUE_INFOS_METHOD, codes, request);
  }

  public SpringAndroidSpiceRequest<MagazineInfosExResult> getMagazineInfosEx(WidgetRequest request, List<String> codes) {
    return new MagazineInfosExTask(getBaseUrl() + MAGAZINE_INFOS_EX_METHOD, codes, request);
  }

  public SpringAndroidSpiceRequest<BookInfosResult> getBookInfos(WidgetRequest request, List<String> codes) {
    return new BookInfosTask(getBaseUrl() + BOOK_INFOS_METHOD, codes, request);
  }
}
