/*
 * Process-wide singleton that holds the current TabCallbacks screen. It is created on the first
 * getInstance call, and RestorePurchaseFragment reads the screen to stop refreshing.
 */
package melnevex.libv3.ui.base.fragments;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.tabs.TabCallbacks;

public class ScreenHolder {

    private List<GetUserFollowInfo> followList = new ArrayList<GetUserFollowInfo>();
    private TabCallbacks screen;
    private static ScreenHolder instance = null;
    private WidgetInfo widgetInfo = null;

    private ScreenHolder(){

    }

    /**
     * Every call after the first returns the same instance, so a screen set once stays visible to
     * all callers until replaced.
     */
    public static ScreenHolder getInstance() {
        if(instance == null) {
            instance = new ScreenHolder();
        }
        return instance;
    }

    public void setScreen(TabCallbacks screen) {
        this.screen = screen;
    }

    public TabCallbacks getScreen() {
        return this.screen;
    }

}
