/*
 * Item view that shows a widget's title. The constructor inflates widget_title_view into this view
 * and calls refresh to find the title TextView, which bind then fills with the item's title.
 */
package melnevex.libv3.ui.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import melnevex.libv3.R;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.BaseItemView;

public class WidgetTitleView extends BaseItemView<WidgetInfo> {

    private TextView titleView;

    public WidgetTitleView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_title_view, this, true);
        refresh();
    }

    @Override
    protected void refresh() {
        titleView = (TextView) findViewById(R.id.widget_title);
    }

    @Override
    public void bind(WidgetInfo item) {
        titleView.setText(item.getTitle());
    }

}
