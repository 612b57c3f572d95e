/*
 * A FeatureFragment for a single fixed content type. It gives the base class a request from the
 * shared shop API, a HorizontalMainViewImpl in place of the default view, and a fixed title that
 * onCreate sends to crash reporting. getContentType returns a constant, which matters because the
 * base constructor calls it before this class is set up. The cache key is then the base prefix
 * plus that constant's toString.
 */
package melnevex.libv3.ui.v4.feature;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.Resettable;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.ui.v4.feature.base.FeatureFragment;
import melnevex.libv3.ui.v4.feature.collectionview.HorizontalMainViewServiceV4;
import melnevex.libv3.verticalhorizontallistview.HorizontalMainViewImpl;

public class SkillLaneFeatureFragment extends FeatureFragment {
    public static SkillLaneFeatureFragment newInstance() {

        return new SkillLaneFeatureFragment();
    }

    @Override
    public ContentType getContentType() {
        return ContentType.SKILLLANE;
    }

    @Override
    protected com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> createRequest() {
        return AlacarteClientService.INSTANCE.getShopApi().requestSkillLaneFeature();
    }

    @Override
    protected HorizontalMainViewServiceV4 createMainView(FragmentActivity activity, SpiceManager spiceManager, int contentType, Resettable refreshController) {
        return new HorizontalMainViewImpl(activity, spiceManager, contentType, refreshController);
    }

    @Override
    public String getTitle() {
        return "CoursesOnline Featured";
    }
}
