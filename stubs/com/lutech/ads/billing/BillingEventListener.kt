// Stand-in for the ad SDK's BillingEventListener: what happens to purchases.
package com.lutech.ads.billing

import com.android.billingclient.api.Purchase
import com.lutech.ads.billing.model.ErrorType

interface BillingEventListener {
    fun onProductsPurchased(purchases: List<Purchase>)

    fun onPurchaseAcknowledged(purchase: Purchase)

    fun onPurchaseConsumed(purchase: Purchase)

    fun onBillingError(error: ErrorType)
}
