// Stand-in for an obfuscated settings holder (the code names it com.a.a_2): b_2.d is the pause, in
// milliseconds, between two download-progress notification updates.
package com.a;

public final class a_2 {

    private a_2() {
    }

    public static final class b_2 {
        public static long d = 1000L;

        private b_2() {
        }
    }
}
