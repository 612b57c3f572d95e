/*
 * Drives the top-chart screen as a chain of three requests through the shared spice manager.
 * loadMenu fetches up to 200 categories, the first category's link feeds loadMenuInfo, and the
 * first filter option's link feeds loadWidgetPage, which fetches pages of 20 items. Each stage
 * shows its own progress on the view before it executes and hides it in both listener callbacks,
 * then hands the built menu or item list to the view. widgetUrl remembers the last page URL so the
 * view can reload or page the same widget.
 */
package melnevex.libv3.ui.v4.topchart;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.libv3.servicev4.shop.ShopService;
import melnevex.libv3.servicev4.shop.topchart.TopchartCategoriesMenuRequestResult;
import melnevex.libv3.servicev4.shop.topchart.TopchartPaymentMenuData;
import melnevex.libv3.servicev4.shop.topchart.TopchartPaymentMenuRequestResult;
import melnevex.libv3.servicev4.shop.topchart.TopchartWidgetJson;
import melnevex.libv3.ui.shopitem.ShopItem;
import melnevex.libv3.ui.shopitem.TopchartItem;
import melnevex.libv3.ui.v4.menu.MenuItem2;
import melnevex.libv3.ui.v4.menu.TopchartMenuItem;

import org.springframework.util.CollectionUtils;

public class TopchartPresenter implements TopchartContract.Presenter {

    private TopchartContract.View2 view;
    private ShopService shopService;
    private ErrorHandlingSpiceManager requestManager;
    private ContentType contentType;
    /**
     * Empty until the first loadWidgetPage call; the view's reload treats an empty value as having
     * no widget yet.
     */
    private String widgetUrl = "";
    private int categoryId;

    public TopchartPresenter(TopchartContract.View2 view, ErrorHandlingSpiceManager requestManager, ContentType contentType, ShopService shopService, int categoryId) {
        this.view = view;
        this.shopService = shopService;
        this.requestManager = requestManager;
        this.contentType = contentType;
        this.categoryId = categoryId;
    }

    @Override
    public void loadFirstPage(String widgetUrl) {
        // The first page is start 0 and limit 20, the same size the view uses for later pages.
        loadWidgetPage(widgetUrl, 0, 20);
    }

    @Override
    public void loadMenu() {
        view.showTopProgress();
        // Requests categories from offset 0 with a count of 200 for this content type and category
        // id.
        requestManager.execute(this.shopService.requestTopchartMenu(contentType, 0, 200, categoryId), categoriesListener);
    }

    @Override
    public void loadMenuInfo(final String url) {
        view.showBottomProgress();
        BaseMelnevexRequest request = shopService.requestTopchartMenuInfo(url);
        requestManager.execute(request, menuInfoListener);
    }

    @Override
    public void loadWidgetPage(final String url, final int start, final int limit) {
        // The URL is stored before the request runs, so a failed request still changes the target
        // of reload and paging.
        this.widgetUrl = url;
        view.showRefreshing();
        BaseMelnevexRequest request = this.shopService.requestTopchartWidgetInfo(url, start, limit);
        this.requestManager.execute(request, new RequestListener<TopchartWidgetJson>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                view.hideRefreshing();
                // start decides between replacing and appending. A failure on page 0 empties the
                // grid, and a failure on a later page appends an empty list, which the view treats
                // as the end.
                if (start == 0) {
                    view.showWidgets(new ArrayList<ShopItem>());
                } else {
                    view.appendWidgets(new ArrayList<ShopItem>());
                }
            }

            @Override
            public void onRequestSuccess(TopchartWidgetJson result) {
                handleWidgetResult(result);
            }

            public void handleWidgetResult(final TopchartWidgetJson result) {
                view.hideRefreshing();
                // Each widget entry is wrapped in a TopchartItem tagged with this presenter's
                // content type.
                if (result != null && result.getData() != null && !CollectionUtils.isEmpty(result.getData().getWidgets())) {
                    List<ShopItem> items = new ArrayList<>();
                    for (TopchartWidgetJson.TopchartWidgetListInfo.TopchartWidgetInfo info : result.getData().getWidgets()) {
                        items.add(new TopchartItem(info, contentType));
                    }

                    if (start == 0) {
                        view.showWidgets(items);
                    } else {
                        view.appendWidgets(items);
                    }
                } else {
                    // A missing or empty page shows a message and then goes down the same replace
                    // or append path with an empty list.
                    view.showMessage("widgets is empty");
                    if (start == 0) {
                        view.showWidgets(new ArrayList<ShopItem>());
                    } else {
                        view.appendWidgets(new ArrayList<ShopItem>());
                    }
                }
            }
        });
    }

    /**
     * One listener instance is kept in a field and reused for every loadMenu call.
     */
    public RequestListener<TopchartCategoriesMenuRequestResult> categoriesListener = new RequestListener<TopchartCategoriesMenuRequestResult>() {

        @Override
        public void onRequestFailure(SpiceException requestException) {
            view.hideTopProgress();
        }

        @Override
        public void onRequestSuccess(TopchartCategoriesMenuRequestResult result) {
            handleCategoriesResult(result);
        }

        public void handleCategoriesResult(TopchartCategoriesMenuRequestResult result) {
            view.hideTopProgress();
            if (result == null || result.getData() == null || result.getData().getWidgets() == null || result.getData().getWidgets().isEmpty()) {
                view.showMessage("menu is empty");
                return;
            }

            // The options for the first category are requested before the top filter is shown,
            // matching the view labelling that first entry.
            loadMenuInfo(result.getData().getWidgets().get(0).getLinkUrl());
            List<MenuItem2> menuItems = new ArrayList<>();
            for (TopchartPaymentMenuData data : result.getData().getWidgets()) {
                menuItems.add(new TopchartMenuItem(data));
            }
            view.showTopFilter(menuItems);
        }
    };

    public RequestListener<TopchartPaymentMenuRequestResult> menuInfoListener = new RequestListener<TopchartPaymentMenuRequestResult>() {

        @Override
        public void onRequestFailure(SpiceException requestException) {
            view.hideBottomProgress();
            // A failure passes an empty list, which the view ignores, so the previous bottom
            // filter stays.
            view.showBottomFilter(new ArrayList<MenuItem2>());
        }

        @Override
        public void onRequestSuccess(TopchartPaymentMenuRequestResult result) {
            handlePaymentMenuResult(result);
        }

        public void handlePaymentMenuResult(TopchartPaymentMenuRequestResult result) {
            view.hideBottomProgress();
            if (result == null || result.getData() == null || result.getData().getWidgets() == null || result.getData().getWidgets().isEmpty()) {
                view.showBottomFilter(new ArrayList<MenuItem2>());
                view.showMessage("menu is empty");
                return;
            }

            // The first option's link is loaded at once as page 0 with 20 items, before the bottom
            // filter is filled.
            loadWidgetPage(result.getData().getWidgets().get(0).getLinkUrl(), 0, 20);
            List<MenuItem2> menuItems = new ArrayList<>();
            for (TopchartPaymentMenuData data : result.getData().getWidgets()) {
                menuItems.add(new TopchartMenuItem(data));
            }
            view.showBottomFilter(menuItems);
        }
    };

    @Override
    public void onMenuSelected(String url) {
        // A top-menu choice only reloads the options; those options then load the grid.
        loadMenuInfo(url);
    }

    @Override
    public void onWidgetSelected(String url) {
        // A bottom-filter choice reloads the grid from page 0 with 20 items.
        loadWidgetPage(url, 0, 20);
    }

    public String getWidgetUrl() {
        return widgetUrl;
    }
}
