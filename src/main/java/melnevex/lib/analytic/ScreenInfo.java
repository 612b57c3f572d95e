/*
 * Plain mutable holder for a page name and a page title; both start null and change only through
 * the setters.
 */
package melnevex.lib.analytic;

public class ScreenInfo {
    private String pageName;
    private String pageTitle;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }
}
