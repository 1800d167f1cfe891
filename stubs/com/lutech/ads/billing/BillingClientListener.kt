// Stand-in for the ad SDK's BillingClientListener: the state of the connection to the store.
package com.lutech.ads.billing

interface BillingClientListener {
    /** The store could not be reached. */
    fun onClientInitError()

    /** The connection is made (product details not loaded yet). */
    fun onClientReady()

    /** Connected and the product details are loaded (getAllProductPrices holds them). */
    fun onClientAllReadyConnected()

    /** The user's purchases changed. */
    fun onPurchasesUpdated()
}
