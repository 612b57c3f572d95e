/*
 * Builds a reader page-view analytics event, a string-to-string map, from an issue item, a page
 * index, an orientation flag and a customer id. newBuilder captures these in a builder, and each
 * terminal method sets at most one optional detail (method, action with area, or time spent) or
 * drops the head code. That method then passes the builder to the private constructor, which
 * writes fixed keys. Name, Issue, Orientation, Customer_Id, ID and Page Index are put on every
 * event; HeadCode, Method, Area, Action and the two time keys are put only when their values are
 * non-empty. Builder fields are never reset, so details set by one terminal call carry into later
 * events built from the same builder.
 */
package melnevex.lib.analytic.event;

import android.text.TextUtils;

import java.util.HashMap;

import melnevex.lib.ui.c.items.IssueItem;

public class PageViewEvent extends HashMap<String, String> {
    public static class PageViewEventBuilder {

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
         * Orientation is "Portrait" unless landscape is true; the page index is stored as text, so
         * 3 becomes "3".
         */
        public PageViewEventBuilder(IssueItem issueItem, int pageIndex, boolean landscape, String customerId) {
            orientation = "Portrait";
            name = issueItem.getDisplayTitleReader();
            // The issue code is what ends up under the ID key, while the item's name goes under
            // Issue.
            issueId = issueItem.getIssueCode();
            issue = issueItem.getName();
            headCode = issueItem.getMagazineCode();
            this.customerId = customerId;
            if (landscape) {
                orientation = "Landscape";
            }
            this.pageIndex = String.valueOf(pageIndex);
        }

        public PageViewEvent withMethod(String method) {
            this.method = method;
            return new PageViewEvent(this);
        }

        /**
         * A null head code makes the constructor skip the HeadCode key, and it stays null for any
         * later event from this builder.
         */
        public PageViewEvent buildWithoutHeadCode() {
            this.headCode = null;
            return new PageViewEvent(this);
        }

        /**
         * The area is stringified, so any int, including 0 as "0", is non-empty and always
         * produces an Area entry.
         */
        public PageViewEvent withActionAndArea(String action, int area) {
            this.action = action;
            this.area = String.valueOf(area);
            return new PageViewEvent(this);
        }

        public PageViewEvent withTimeSpentSeconds(int timeSpentSeconds) {
            this.timeSpentSeconds = timeSpentSeconds;
            return new PageViewEvent(this);
        }

        public PageViewEvent build() {
            return new PageViewEvent(this);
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
    public static PageViewEventBuilder newBuilder(IssueItem issueItem, int pageIndex, boolean landscape, String customerId) {
        return new PageViewEventBuilder(issueItem, pageIndex, landscape, customerId);
    }

    private PageViewEvent(PageViewEventBuilder builder) {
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
        // Zero seconds means no time was given, and both time keys are left out. A negative count
        // is non-zero, so it is written and lands in the "0-1" bucket.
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
     * Integer division turns seconds into whole minutes, and the first bound the minutes fall
     * under wins: 119 s is 1 min and "0-1", 120 s is 2 min and "2-5", 3599 s is 59 min and
     * "31-60", 3600 s is 60 min and "60++".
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
