package com.ixvavel.gapp.ui;

import android.content.Intent;
import android.view.Menu;

/**
 * Shows a quote picked in the reader over the lane's blurred cover, and shares it as text.
 */
public class ShareQuoteActivity extends QuoteActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return inflateMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void shareContent(String quote) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String author = getIntent().getStringExtra("author");
        intent.putExtra(Intent.EXTRA_TEXT, author != null ? quote + "\n\u2014 " + author : quote);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "Share via"));
        }
    }
}
