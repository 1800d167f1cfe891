/*
 * Keeps the app's paid flag in SharePrefDB under one key: isUpgraded reads it, with false when
 * nothing is stored, and onPurchaseAcknowledged sets it to true. No method here ever clears the
 * flag.
 */
package com.brisavan.reader.viewer.activity.home

import android.content.Context

import com.android.billingclient.api.Purchase
import com.brisavan.reader.viewer.util.SharePrefDB

/**
 * The app's paid state as billing reported it: unpaid until billing reports an acknowledged
 * purchase, which is kept in the app's preferences.
 */
object BillingClientSetup {
    private const val KEY_UPGRADED = "IS_UPGRADED"

    @JvmStatic
    fun isUpgraded(context: Context): Boolean =
        SharePrefDB(context).getValueBoolean(KEY_UPGRADED, false)

    /** Billing acknowledged [purchase]: the app is upgraded from now on. */
    @JvmStatic
    fun onPurchaseAcknowledged(context: Context, purchase: Purchase) {
        // A purchase that lists no products leaves the stored flag as it was.
        if (purchase.products.isNotEmpty()) {
            SharePrefDB(context).setValueBoolean(KEY_UPGRADED, true)
        }
    }
}
