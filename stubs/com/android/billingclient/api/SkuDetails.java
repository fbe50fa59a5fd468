// Billing library stand-in: see BillingClient.
package com.android.billingclient.api;

public class SkuDetails {
}
