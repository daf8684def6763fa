/* Stand-in for Play Billing's PurchaseHistoryRecord: the callers only count them, and nothing is owned. */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
}
