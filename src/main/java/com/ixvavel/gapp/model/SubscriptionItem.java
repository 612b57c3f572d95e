/*
 * Read-only view of a subscription's brand id, layout, name and period text; Subscription
 * implements it.
 */
package com.ixvavel.gapp.model;

public interface SubscriptionItem {
    int getBrandId();

    String getBrandLayout();

    String getBrandName();

    String getPeriodText();
}
