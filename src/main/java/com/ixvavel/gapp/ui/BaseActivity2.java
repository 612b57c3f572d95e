package com.ixvavel.gapp.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the plain screens: back closes the screen through closeWithTransition, which a screen
 * overrides to add its closing animation.
 */
public abstract class BaseActivity2 extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        closeWithTransition();
    }

    public void closeWithTransition() {
        finish();
    }
}
