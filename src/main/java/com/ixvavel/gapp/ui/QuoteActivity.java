/*
 * An abstract screen that shows a quote and its author from the launching intent over a blurred
 * cover image, in fullscreen. handleCreate sets the layout, then runs initViews before
 * loadQuoteData, because loading writes into the views that initViews looks up. The toolbar's back
 * icon and handleBack close the screen with a closing animation. The share menu item logs an
 * analytics event with the current quote and passes that same text to the subclass's shareContent.
 */
package com.ixvavel.gapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.ixvavel.gapp.R;
import com.ixvavel.gapp.util.Analytics;
import com.ixvavel.gapp.util.BlurTransformation;
import com.ixvavel.gapp.util.LogUtil;

public abstract class QuoteActivity extends BaseToolbarActivity {
    private static final String TAG = LogUtil.tag(QuoteActivity.class);
    private static final String SCREEN_NAME = "Quote Screen";
    private static final int IMAGE_SIZE = 100;

    private ImageView coverImage;
    private TextView quoteText;
    private TextView authorText;
    /**
     * Holds the text shown on screen, so sharing always uses exactly what the user sees.
     */
    private String quote;
    private View contentView;

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        setContentLayout(R.layout.activity_quote);

        Analytics.trackScreen(SCREEN_NAME);

        // Must run before loadQuoteData, which would otherwise dereference view fields that are
        // still null.
        initViews();
        loadQuoteData();
    }

    @Override
    protected void handlePostCreate(Bundle savedInstanceState) {
        super.handlePostCreate(savedInstanceState);

        Toolbar toolbar = initToolbar();
        // An empty title leaves only the back icon on the toolbar, over the fullscreen quote.
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    @Override
    public void handleBack() {
        finish();
        overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
    }

    public boolean inflateMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quote, menu);
        // Returns whatever the framework's default onCreateOptionsMenu returns after the quote
        // menu is inflated.
        return super.onCreateOptionsMenu(menu);
    }

    public boolean handleMenuItem(MenuItem item) {
        // Only the share item does anything, but every item is reported as consumed by returning
        // true.
        if (item.getItemId() == R.id.action_share) {
            measureToolbar();
        }
        return true;
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void measureToolbar() {
        // The quote itself is sent as the event label with a value of 1, once per share tap.
        Analytics.trackEvent(SCREEN_NAME, "SHARE_QUOTE", quote, 1L);
        shareContent(quote);
    }

    protected abstract void shareContent(String quote);

    private void loadQuoteData() {
        Bundle extras = getIntent().getExtras();
        String author;

        // With no extras, quote and author become empty and imageUrl null; with extras but a
        // missing key, Bundle.getString yields null for that key.
        quote = extras != null ? extras.getString("quote") : "";
        author = extras != null ? extras.getString("author") : "";
        String imageUrl = extras != null ? extras.getString("imageUrl") : null;

        // Without an image URL the cover view keeps whatever the layout gives it and no blur is
        // applied.
        if (imageUrl != null) {
            Picasso.with(this).load(imageUrl).transform(new BlurTransformation(IMAGE_SIZE)).into(coverImage);
        }
        quoteText.setText(quote);
        authorText.setText(author);
    }

    private void initViews() {
        enableFullscreen();
        contentView = findViewById(R.id.quote_container);
        contentView.setDrawingCacheEnabled(true);
        coverImage = (ImageView) findViewById(R.id.quote_image);
        quoteText = (TextView) findViewById(R.id.quote_text);
        authorText = (TextView) findViewById(R.id.quote_author);
    }

    private void enableFullscreen() {
        // Setting FLAG_FULLSCREEN hides the status bar for this window only.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
