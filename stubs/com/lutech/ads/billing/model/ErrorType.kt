// Stand-in for the ad SDK's billing ErrorType: why a billing request did not go through.
package com.lutech.ads.billing.model

enum class ErrorType {
    /** initialize has not connected yet. */
    CLIENT_NOT_READY,

    /** The store offers no product with that key. */
    PRODUCT_NOT_FOUND,

    /** The purchase flow closed with no purchase. */
    USER_CANCELED
}
