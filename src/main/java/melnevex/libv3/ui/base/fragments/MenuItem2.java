/*
 * Holds one menu entry: a title plus either an id and a Runnable, or a Fragment.
 */
package melnevex.libv3.ui.base.fragments;

import androidx.fragment.app.Fragment;

/**
 * Implement menu item where contains description about menu item:
 * 1. Id
 * 2. title
 * 3. Runnable
 */
public class MenuItem2 {
  private Runnable action;
  private int id;
  private Fragment fragment;


  private String title = "";

  MenuItem2(String productTitle, int id, Runnable action) {
    this.title = productTitle;
    this.action = action;
    this.id = id;
  }

  /**
   * Leaves id at 0 and action null; MenuAdapter treats id 0 as having no icon.
   */
  MenuItem2(String productTitle, Fragment fragment) {
    this.title = productTitle;
    this.fragment = fragment;
  }

  public Fragment getFragment() {
    return fragment;
  }


  public String getTitle() {
    return this.title;
  }

  public int getId() {
    return this.id;
  }

  public Runnable getAction() {
    return this.action;
  }
}
