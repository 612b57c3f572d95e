/*
 * Produces a screen-view analytics event as a map of string keys to string values, taking an issue
 * item, a page index, a landscape flag and a customer id. The builder from newBuilder holds these.
 * One terminal call optionally adds a method, an action and area, or a time spent, or clears the
 * head code, and then the private constructor copies the builder into fixed keys. Six keys (Name,
 * Issue, Orientation, Customer_Id, ID, Page Index) are written for every event, while HeadCode,
 * Method, Area, Action and the time pair appear only for non-empty values. Because builder fields
 * are not cleared between calls, reusing one builder keeps earlier details in later events.
 */
package melnevex.lib.analytic.event;

import android.text.TextUtils;

import java.util.HashMap;

import melnevex.lib.ui.c.items.IssueItem;

public class ScreenViewEvent extends HashMap<String, String> {
    public static class ScreenViewEventBuilder {

        private String method;
        private String orientation;
        private String customerId;
        private String name;
        private String issue;
        private String headCode;
        private String issueId;
        private String pageIndex;
        private String action;
        private String area;
        private int timeSpentSeconds;


        /**
         * Portrait is assumed and switched to Landscape only when the flag is set; the int page
         * index is kept as a string, for example 0 as "0".
         */
        public ScreenViewEventBuilder(IssueItem issueItem, int pageIndex, boolean landscape, String customerId) {
            orientation = "Portrait";
            name = issueItem.getDisplayTitleReader();
            // This issue code is written under the ID key, while the item's name goes under Issue.
            issueId = issueItem.getIssueCode();
            issue = issueItem.getName();
            headCode = issueItem.getMagazineCode();
            this.customerId = customerId;
            if (landscape) {
                orientation = "Landscape";
            }
            this.pageIndex = String.valueOf(pageIndex);
        }

        public ScreenViewEvent withMethod(String method) {
            this.method = method;
            return new ScreenViewEvent(this);
        }

        /**
         * With the head code set to null, the HeadCode entry is omitted, both here and in every
         * later event built from this builder.
         */
        public ScreenViewEvent buildWithoutHeadCode() {
            this.headCode = null;
            return new ScreenViewEvent(this);
        }

        /**
         * Since the area int is converted to text, even area 0 yields "0" and an Area entry is
         * written.
         */
        public ScreenViewEvent withActionAndArea(String action, int area) {
            this.action = action;
            this.area = String.valueOf(area);
            return new ScreenViewEvent(this);
        }

        public ScreenViewEvent withTimeSpentSeconds(int timeSpentSeconds) {
            this.timeSpentSeconds = timeSpentSeconds;
            return new ScreenViewEvent(this);
        }

        public ScreenViewEvent build() {
            return new ScreenViewEvent(this);
        }
    }

    protected static final String BUCKET_0_1 = "0-1";
    protected static final String BUCKET_2_5 = "2-5";
    protected static final String BUCKET_6_10 = "6-10";
    protected static final String BUCKET_11_15 = "11-15";
    protected static final String BUCKET_16_30 = "16-30";
    protected static final String BUCKET_31_60 = "31-60";
    protected static final String BUCKET_60_PLUS = "60++";
    private static final String KEY_NAME = "Name";
    private static final String KEY_ISSUE = "Issue";
    private static final String KEY_METHOD = "Method";
    private static final String KEY_ORIENTATION = "Orientation";
    private static final String KEY_HEAD_CODE = "HeadCode";
    private static final String KEY_CUSTOMER_ID = "Customer_Id";
    private static final String KEY_ID = "ID";
    private static final String KEY_PAGE_INDEX = "Page Index";
    private static final String KEY_TIME_SPENT_SECONDS = "Time spent (s)";
    private static final String KEY_TIME_SPENT_BUCKETED = "Time spent [bucketed]";
    private static final String KEY_AREA = "Area";
    private static final String KEY_ACTION = "Action";
    public static final String SHARE_FACEBOOK = "Facebook";
    public static final String SHARE_TWITTER = "Twitter";
    public static final String SHARE_LINE = "Line";
    public static final String SHARE_MESSAGE = "Message";
    public static ScreenViewEventBuilder newBuilder(IssueItem issueItem, int pageIndex, boolean landscape, String customerId) {
        return new ScreenViewEventBuilder(issueItem, pageIndex, landscape, customerId);
    }

    private ScreenViewEvent(ScreenViewEventBuilder builder) {
        String name = builder.name;
        String id  = builder.issueId;
        String issue = builder.issue;
        String headcode = builder.headCode;
        String customerId = builder.customerId;
        String orientation = builder.orientation;
        String pageIndex = builder.pageIndex;
        String method = builder.method;
        String action = builder.action;
        String area = builder.area;
        // A time of 0 is treated as absent and suppresses both time keys; negative values still
        // pass this check and are bucketed as "0-1".
        String timeSpentSeconds = null;
        if (builder.timeSpentSeconds != 0) {
            timeSpentSeconds = String.valueOf(builder.timeSpentSeconds);
        }

        put(KEY_NAME, name);
        put(KEY_ISSUE, issue);
        put(KEY_ORIENTATION, orientation);
        put(KEY_CUSTOMER_ID, customerId);
        put(KEY_ID, id);
        put(KEY_PAGE_INDEX, pageIndex);
        if (!TextUtils.isEmpty(headcode)) {
            put(KEY_HEAD_CODE, headcode);
        }
        if (!TextUtils.isEmpty(method)) {
            put(KEY_METHOD, method);
        }
        if (!TextUtils.isEmpty(timeSpentSeconds)) {
            put(KEY_TIME_SPENT_BUCKETED, toTimeBucket(builder.timeSpentSeconds));
            put(KEY_TIME_SPENT_SECONDS, timeSpentSeconds);
        }
        if (!TextUtils.isEmpty(area)) {
            put(KEY_AREA, area);
        }
        if (!TextUtils.isEmpty(action)) {
            put(KEY_ACTION, action);
        }
    }

    /**
     * Seconds are divided by 60 with the remainder dropped, and the checks run in ascending order
     * so the first matching bound decides: 90 s gives 1 minute and "0-1", 300 s gives 5 and "2-5",
     * 1860 s gives 31 and "31-60", 4000 s gives 66 and "60++".
     */
    private String toTimeBucket(int timeInSeconds) {
        int timeInMinutes = timeInSeconds / 60;
        String timeBucket;
        if (timeInMinutes < 2) {
            timeBucket = BUCKET_0_1;
        } else if (timeInMinutes < 6) {
            timeBucket = BUCKET_2_5;
        } else if (timeInMinutes < 11) {
            timeBucket = BUCKET_6_10;
        } else if (timeInMinutes < 16) {
            timeBucket = BUCKET_11_15;
        } else if (timeInMinutes < 31) {
            timeBucket = BUCKET_16_30;
        } else if (timeInMinutes < 60) {
            timeBucket = BUCKET_31_60;
        } else {
            timeBucket = BUCKET_60_PLUS;
        }

        return timeBucket;
    }
}
