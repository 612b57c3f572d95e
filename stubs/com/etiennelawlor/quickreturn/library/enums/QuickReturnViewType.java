// Stand-in for QuickReturn's QuickReturnViewType (not served): which view slides with the scroll.
package com.etiennelawlor.quickreturn.library.enums;

public enum QuickReturnViewType {
    HEADER, FOOTER, BOTH
}
