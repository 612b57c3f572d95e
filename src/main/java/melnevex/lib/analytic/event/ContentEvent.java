/*
 * Turns an issue item or a catalog item, plus a customer id, into an analytics event stored as a
 * string-to-string map. A static factory picks the builder constructor that reads the source item,
 * and the builder keeps those values. Any terminal method then hands the builder to the private
 * constructor, which copies the values under fixed keys. Name, Issue, Customer_Id and HeadCode are
 * put every time, even when null; ID is put only when a non-empty id was set.
 */
package melnevex.lib.analytic.event;

import android.text.TextUtils;

import java.util.HashMap;

import melnevex.lib.ookbeeme.service.catalogapi.CatalogItem;
import melnevex.lib.ui.c.items.IssueItem;

public class ContentEvent extends HashMap<String, String> {
    private static final String KEY_NAME = "Name";
    private static final String KEY_ISSUE = "Issue";
    private static final String KEY_HEAD_CODE = "HeadCode";
    private static final String KEY_CUSTOMER_ID = "Customer_Id";
    private static final String KEY_ID = "ID";
    public static class ContentEventBuilder {
        private String magazineName;
        private String name;
        private String magazineCode;
        private String customerId;
        private String id;
        public ContentEventBuilder(IssueItem issueItem, String customerId) {
            magazineName = issueItem.getMagazineName();
            name = issueItem.getName();
            magazineCode = issueItem.getMagazineCode();
            this.customerId = customerId;
        }

        /**
         * A catalog item maps its text to Name, its subtitle to Issue and its label to HeadCode.
         */
        public ContentEventBuilder(CatalogItem catalogItem, String customerId) {
            magazineName = catalogItem.getText();
            name = catalogItem.getSubtitle();
            magazineCode = catalogItem.getLabel();
            this.customerId = customerId;
        }

        /**
         * The three id methods do the same thing, and the id stays on the builder, so a later
         * build() from the same builder still carries it.
         */
        public ContentEvent withId(String id) {
            this.id = id;
            return new ContentEvent(this);
        }

        public ContentEvent withAltId(String id) {
            this.id = id;
            return new ContentEvent(this);
        }

        public ContentEvent withOtherId(String id) {
            this.id = id;
            return new ContentEvent(this);
        }

        public ContentEvent build() {
            return new ContentEvent(this);
        }

        public ContentEvent buildDefault() {
            return new ContentEvent(this);
        }
    }

    /**
     * The builder's magazineName becomes Name and its name becomes Issue, so the key does not
     * follow the builder field's name.
     */
    private ContentEvent(ContentEventBuilder builder) {
        String name = builder.magazineName;
        String id  = builder.id;
        String issue = builder.name;
        String headcode = builder.magazineCode;
        String customerId = builder.customerId;

        put(KEY_NAME, name);
        put(KEY_ISSUE, issue);
        put(KEY_CUSTOMER_ID, customerId);
        put(KEY_HEAD_CODE, headcode);
        if (!TextUtils.isEmpty(id)) {
            put(KEY_ID, id);
        }
    }

    public static ContentEventBuilder createFromMagazine(IssueItem issueItem, String customerId) {
        return new ContentEventBuilder(issueItem, customerId);
    }

    public static ContentEventBuilder createFromProduct(CatalogItem catalogItem, String customerId) {
        return new ContentEventBuilder(catalogItem, customerId);
    }
}
