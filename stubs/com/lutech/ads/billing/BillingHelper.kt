// Stand-in for the ad SDK's BillingHelper (Play Billing): the store answers "not paid". initialize
// connects at once; the store offers no product and holds no purchase unless a test's own call
// puts one there (the test hook at the bottom), so no purchase is ever reported by itself.
package com.lutech.ads.billing

import android.app.Activity
import android.content.Context
import androidx.annotation.VisibleForTesting
import com.android.billingclient.api.Purchase
import com.lutech.ads.billing.model.ErrorType
import com.lutech.ads.billing.model.ProductPriceInfo

object BillingHelper {

    private var subKeys: List<String> = emptyList()
    private var consumableKeys: List<String> = emptyList()
    private var clientListener: BillingClientListener? = null
    private var eventListener: BillingEventListener? = null
    private var isConnected = false

    /** Details of the asked-for products, loaded by initialize. */
    private var productPrices: List<ProductPriceInfo> = emptyList()

    /** What the store offers; empty unless a test adds to it. */
    private val storeProducts = ArrayList<ProductPriceInfo>()

    /** What the next purchase flow ends with; none unless a test sets it. */
    private var storePurchase: Purchase? = null

    fun setSubKeys(keys: List<String>): BillingHelper {
        subKeys = keys.toList()
        return this
    }

    fun setConsumableKeys(keys: List<String>): BillingHelper {
        consumableKeys = keys.toList()
        return this
    }

    fun setBillingClientListener(listener: BillingClientListener): BillingHelper {
        clientListener = listener
        return this
    }

    fun setBillingEventListener(listener: BillingEventListener): BillingHelper {
        eventListener = listener
        return this
    }

    /** Connects (first time: onClientReady), loads the details of the set keys, then onClientAllReadyConnected. */
    fun initialize(context: Context) {
        val isFirstConnection = !isConnected
        isConnected = true
        productPrices = storeProducts.filter { it.subsKey in subKeys }
        if (isFirstConnection) clientListener?.onClientReady()
        clientListener?.onClientAllReadyConnected()
    }

    fun getAllProductPrices(): List<ProductPriceInfo> = productPrices

    fun buyInApp(activity: Activity, productId: String) {
        launchPurchase(productPrices.firstOrNull { it.type == "inapp" && it.subsKey == productId })
    }

    fun subscribe(activity: Activity, basePlanKey: String) {
        launchPurchase(productPrices.firstOrNull { it.type != "inapp" && it.productBasePlanKey == basePlanKey })
    }

    private fun launchPurchase(product: ProductPriceInfo?) {
        val events = eventListener
        if (!isConnected) {
            events?.onBillingError(ErrorType.CLIENT_NOT_READY)
            return
        }
        if (product == null) {
            events?.onBillingError(ErrorType.PRODUCT_NOT_FOUND)
            return
        }
        val purchase = storePurchase?.takeIf { product.subsKey in it.products }
        if (purchase == null) {
            events?.onBillingError(ErrorType.USER_CANCELED)
            return
        }
        storePurchase = null
        events?.onProductsPurchased(listOf(purchase))
        if (purchase.products.any { it in consumableKeys }) {
            events?.onPurchaseConsumed(purchase)
        } else {
            events?.onPurchaseAcknowledged(purchase)
        }
        clientListener?.onPurchasesUpdated()
    }

    // ---- Test hook: only tests call these. ----

    /** Makes the store offer [product] (its details load at the next initialize). */
    @VisibleForTesting
    fun addStoreProductForTest(product: ProductPriceInfo) {
        storeProducts.add(product)
    }

    /** Makes the next purchase flow for one of [purchase]'s products end with it. */
    @VisibleForTesting
    fun setStorePurchaseForTest(purchase: Purchase?) {
        storePurchase = purchase
    }

    /** Back to a store with no products and no purchase, not connected. */
    @VisibleForTesting
    fun resetForTest() {
        storeProducts.clear()
        storePurchase = null
        productPrices = emptyList()
        subKeys = emptyList()
        consumableKeys = emptyList()
        clientListener = null
        eventListener = null
        isConnected = false
    }
}
