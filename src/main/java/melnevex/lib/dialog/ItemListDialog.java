/*
 * Abstract list dialog with a title and a close button; its background, row icon and row button
 * background come from three subclass hooks. Both show overloads set a frameless dialog style
 * before delegating, onCreateDialog adds a window animation, and onCreateView inflates the layout
 * once. The root view is kept in a field, so later calls return the same tree. Setup fills the
 * list with twenty identical rows of type 2, which the adapter renders with its first button. The
 * analytics screen name is null, and the restore and observer callbacks do nothing.
 */
package melnevex.lib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.R;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.dialog.model.ListItem;

public abstract class ItemListDialog extends AnalyticsFragment {

    private View rootView;
    private TextView titleView;
    private ImageView closeButton;
    private RelativeLayout contentLayout;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built and set up only on the first call; later calls return the cached
        // tree without rereading the subclass hooks.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.item_list_dialog, container, false);
            setUpViews();
        }
        return rootView;
    }

    private void setUpViews() {
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.content_layout);
        // This runs during setup, so a subclass must already return a valid drawable id when the
        // view is first created.
        contentLayout.setBackgroundResource(getBackgroundResId());
        titleView = (TextView) rootView.findViewById(R.id.title_text);
        titleView.setText(getResources().getString(R.string.dialog_title));
        closeButton = (ImageView) rootView.findViewById(R.id.close_button);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemListDialog.this.dismiss();
            }
        });

        // Fill the list with placeholder entries
        List<ListItem> tempList = new ArrayList<>();
        for (int i = 0; i < 20; i ++) {
            tempList.add(new ListItem("DOG", "ME", "400pts", "http://images.example/sample.jpg", 2));
        }
        // The image and button background ids are read once here and stay fixed in the adapter for
        // every row.
        ListItemAdapter listItemAdapter = new ListItemAdapter(getContext(), tempList, getImageResId(), getButtonBackgroundResId());
        listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setAdapter(listItemAdapter);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // setStyle has to run before super.show, because the style is applied when the dialog is
        // created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog_theme);
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog_theme);
        super.show(manager, tag);
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return null;
    }

    public abstract int getBackgroundResId();
    public abstract int getImageResId();
    public abstract int getButtonBackgroundResId();


    @Override
    protected void restoreCore() {

    }

    @Override
    public void update(Observable observable, Object o) {

    }
}
