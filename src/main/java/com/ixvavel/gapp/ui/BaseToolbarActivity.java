package com.ixvavel.gapp.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixvavel.gapp.R;

/**
 * Base of the screens with a toolbar. The lifecycle calls handleCreate, handlePostCreate,
 * handleStart, handleStop and handleDestroy, back calls handleBack and a menu item
 * handleMenuItem, so a screen overrides only the steps it needs.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {

    /**
     * Whether the screen is in front; set by the screens that need it.
     */
    protected boolean started;

    /**
     * Whether the toolbar is shown, as last set by setToolbarVisible.
     */
    protected boolean toolbarVisible = true;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        handlePostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        handleStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        handleStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handleDestroy();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (handleMenuItem(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void handleCreate(Bundle savedInstanceState) {
    }

    protected void handlePostCreate(Bundle savedInstanceState) {
    }

    protected void handleStart() {
    }

    protected void handleStop() {
    }

    protected void handleDestroy() {
    }

    /**
     * Closes the screen.
     */
    public void handleBack() {
        finish();
    }

    /**
     * Returns true when the item was handled.
     */
    public boolean handleMenuItem(MenuItem item) {
        return false;
    }

    /**
     * Sets the layout and installs its toolbar as the action bar, so that the screen's set-up can
     * use the action bar.
     */
    protected void setContentLayout(int layoutResId) {
        setContentView(layoutResId);
        initToolbar();
    }

    /**
     * The layout's toolbar (id toolbar), installed as the action bar on first use.
     */
    protected Toolbar initToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    protected void setToolbarVisible(boolean visible) {
        toolbarVisible = visible;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (visible) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }
}
