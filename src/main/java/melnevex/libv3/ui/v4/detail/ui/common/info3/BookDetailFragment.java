/*
 * Shows one DetailInfo in two tabs: the summary text, and rows for ISBN, country, size,
 * interactive size, language, sale date and page count. newInstance keeps the DetailInfo and
 * ContentType in fields, and onViewCreated caches the views. onActivityCreated then fills the rows
 * and wires the tab buttons, which relies on onViewCreated having run first. A spice manager
 * follows the fragment's start and stop, bound to the hosting activity.
 */
package melnevex.libv3.ui.v4.detail.ui.common.info3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.libv3.R;
import melnevex.libv3.ui.v4.detail.ui.common.info.model.DetailInfo;

public class BookDetailFragment extends AnalyticsFragment {

    public static final int TAB_INFO = 1;
    public static final int TAB_SUMMARY = 2;

    /**
     * onStart and onStop check isStarted before starting or stopping it, so repeated lifecycle
     * calls do not start or stop it twice.
     */
    private ErrorHandlingSpiceManager spiceHelper = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);


    private DetailInfo detailInfo;

    private TextView isbnView, countryView, pageCountView, interactiveSizeView, languageView, saleDateView, sizeView;
    private TextView tabInfoButton, tabSummaryButton, descriptionText;
    private LinearLayout extraInfoLayout;

    private ContentType contentType;

    /**
     * Sets the fields directly on the new instance. They are not restored when the system
     * recreates the fragment; its rows then stay empty.
     */
    public static BookDetailFragment newInstance(DetailInfo detailInfo,
                                                 ContentType contentType) {

        BookDetailFragment fragment = new BookDetailFragment();
        fragment.init(detailInfo, contentType);

        return fragment;
    }

    /**
     * No views exist yet when newInstance calls this, so binding waits for onActivityCreated.
     */
    private void init(DetailInfo detailInfo, ContentType contentType) {
        this.detailInfo = detailInfo;
        this.contentType = contentType;

    }


    @Override
    public void onStart() {
        super.onStart();
        if (!spiceHelper.isStarted()) {
            spiceHelper.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        if (spiceHelper.isStarted()) {
            spiceHelper.stop();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the fragment manager attach the returned view to the container.
        return inflater.inflate(R.layout.fragment_book_detail_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a null detailInfo the rows keep the text from the layout, yet the tabs are still
        // wired.
        if (detailInfo != null) {
            bindDetail(detailInfo);
        }
        setupTabs();
    }

    private void setupTabs() {
        // The initial selection runs before any listener is set, so a fresh view opens on the
        // summary text.
        selectTab(TAB_INFO);

        tabInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_INFO);
            }
        });

        tabSummaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_SUMMARY);
            }
        });
    }

    // The first tab shows the description text, the second one the detail rows.
    private void selectTab(int tabInfo) {
        // Values other than the two constants change nothing. Otherwise the selected tab is drawn
        // at full alpha and the other at 0.5.
        if (tabInfo == TAB_INFO) {
            tabInfoButton.setAlpha(1f);
            tabSummaryButton.setAlpha(0.5f);
            extraInfoLayout.setVisibility(View.GONE);
            descriptionText.setVisibility(View.VISIBLE);
        } else if (tabInfo == TAB_SUMMARY) {
            tabInfoButton.setAlpha(0.5f);
            tabSummaryButton.setAlpha(1f);
            descriptionText.setVisibility(View.GONE);
            extraInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindDetail(DetailInfo detailInfo) {
        bindText(detailInfo.getIsbn(), isbnView);

        bindText(detailInfo.getCountry(), countryView);

        bindText(detailInfo.getSize(), sizeView);

        bindText(detailInfo.getInteractiveSize(), interactiveSizeView);

        bindText(detailInfo.getLanguage(), languageView);

        bindText(detailInfo.getSaleDate(), saleDateView);

        // The int count goes through String.valueOf, so an item with no content info shows ": 0".
        bindText(String.valueOf(detailInfo.getPageCount()), pageCountView);
        // The summary, not a description, fills descriptionText, and it gets no ": " prefix.
        descriptionText.setText(detailInfo.getSummary());

    }

    private void bindText(String text, TextView textView) {
        // For example, "English" shows as ": English". A null value becomes ": null" through
        // string concatenation.
        String displayText = ": " + text;
        textView.setText(displayText);
    }

    /**
     * Each cast relies on the layout declaring that id with that widget type; otherwise it fails
     * here with a ClassCastException.
     */
    private void bindViews(View view) {

        isbnView = (TextView) view.findViewById(R.id.BDTE_TXT_UI_ISBN_CONTENT);
        countryView = (TextView) view.findViewById(R.id.BDTE_TXT_UI_COUNTRY_CONTENT);
        pageCountView = (TextView) view.findViewById(R.id.BDTE_TXT_UI_PAGE_CONTENT);
        interactiveSizeView = (TextView) view.findViewById(R.id.BDTE_TXT_UI_DURATION_CONTENT);
        languageView = (TextView) view.findViewById(R.id.BDTE_TXT_UI_LANGUAGE_CONTENT);
        saleDateView = (TextView) view.findViewById(R.id.BDTE_TXT_UI_SALE_DATE_CONTENT);
        sizeView = (TextView) view.findViewById(R.id.BDTE_TXT_UI_SIZE_CONTENT);
        tabInfoButton = (TextView) view.findViewById(R.id.BDTE_TXT_UI_TAB_INFO);
        tabSummaryButton = (TextView) view.findViewById(R.id.BDTE_TXT_UI_TAB_SUMMARY);
        descriptionText = (TextView) view.findViewById(R.id.BDTE_TXT_UI_DESCRIPTION);
        extraInfoLayout = (LinearLayout) view.findViewById(R.id.BDTE_LL_UI_EXTRA_INFO);

    }


    @Override
    protected String getGoogleAnalyticsScreenName() {
        return null;
    }

    @Override
    protected void restoreCore() {

    }


    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Source retention keeps this annotation out of the compiled class, and it has no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TabMode {
    }
}
