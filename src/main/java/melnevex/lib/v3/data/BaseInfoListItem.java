/*
 * Contract for an entry exposing an image, name, date text, purchase state and price text for a
 * given currency code.
 */
package melnevex.lib.v3.data;

import android.graphics.Bitmap;

public interface BaseInfoListItem {
	Bitmap getBitmap();

	String getLowPriceTextByCurrency(String currencyCode);

	boolean isPurchased();

	String getDate();

	String getName();

}
