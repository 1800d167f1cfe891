// Stand-in for the ad SDK's product price entry (what BillingHelper.getAllProductPrices lists).
package com.lutech.ads.billing.model

/**
 * One product the store offers: [subsKey] is the product id, [type] "inapp" or "subs",
 * [productBasePlanKey] the subscription's base plan, [price] the formatted price.
 */
data class ProductPriceInfo(
    val subsKey: String,
    val type: String,
    val price: String,
    val duration: String = "",
    val productBasePlanKey: String = subsKey,
    val productOfferKey: String = ""
)
