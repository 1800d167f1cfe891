// Stand-in for the ad SDK's interstitial AdsListener: what a screen hears about a full-screen ad.
package com.lutech.ads.interstitial

interface AdsListener {
    /** The ad is closed (or none was shown): the screen goes on. */
    fun onAdDismissed()

    /** An ad is still loading: the screen shows a wait. */
    fun onWaitAds()
}
