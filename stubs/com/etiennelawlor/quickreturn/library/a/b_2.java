// Stand-in for QuickReturn's QuickReturnViewType (not served; the code names it
// com.etiennelawlor.quickreturn.library.a.b_2): which view slides with the scroll.
package com.etiennelawlor.quickreturn.library.a;

public enum b_2 {
    HEADER, FOOTER, BOTH
}
