// Stand-in for the ad SDK's InterstitialAdsManager: no ad ever loads, so showAds reports the ad
// dismissed at once.
package com.lutech.ads.interstitial

import android.app.Activity

object InterstitialAdsManager {

    fun showAds(activity: Activity, listener: AdsListener) {
        listener.onAdDismissed()
    }
}
