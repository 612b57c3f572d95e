package com.ixvavel.gapp.ui.views;

import android.content.Context;
import android.view.View;

/**
 * Shows and hides the reader's secondary toolbar (the toolbar container below the action bar).
 */
public class ToolbarController {
    private final View root;
    private final Context context;
    private int offset;

    public ToolbarController(View root, Context context) {
        this.root = root;
        this.context = context;
    }

    /**
     * Shows the toolbar just below an action bar of the given height.
     */
    public void show(int offset) {
        this.offset = offset;
        if (root == null) {
            return;
        }
        root.setTranslationY(offset);
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (root != null) {
            root.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return root != null && root.getVisibility() == View.VISIBLE;
    }

    /**
     * Lays the toolbar out again at its last offset.
     */
    public void refresh() {
        if (root != null && isShowing()) {
            root.setTranslationY(offset);
            root.requestLayout();
        }
    }
}
