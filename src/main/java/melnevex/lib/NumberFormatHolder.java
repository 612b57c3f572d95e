/*
 * Shares one DecimalFormat grouping digits in threes, so 1234567 prints as "1,234,567" under a
 * comma-grouping locale.
 */
package melnevex.lib;

import java.text.DecimalFormat;

public class NumberFormatHolder {

	public static DecimalFormat numberFormat;
	
	static {
		
		numberFormat = new DecimalFormat("#,###,###");
	}
	
	public static DecimalFormat getNumberFormat() {
		
		return numberFormat;
	}
}
