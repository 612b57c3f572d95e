/*
 * A LinearLayoutCompat with only a Context constructor, so it is built in code rather than
 * inflated from XML.
 */
package melnevex.libv3.ui.base.fragments;

import android.content.Context;

import androidx.appcompat.widget.LinearLayoutCompat;

public class ContainerLayout extends LinearLayoutCompat {
  public ContainerLayout(Context context) {
    super(context);
  }
}
