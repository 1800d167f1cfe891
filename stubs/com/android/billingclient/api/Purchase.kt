// Stand-in for Play Billing's Purchase: the product ids a purchase holds. Here purchases come
// only from a test, through BillingHelper's test hook.
package com.android.billingclient.api

class Purchase(val products: List<String>)
