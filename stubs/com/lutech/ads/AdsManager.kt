// Stand-in for the ad SDK's AdsManager: no ad ever loads. Consent is taken as settled and the
// callback runs at once; banner containers stay empty; no ad is shown on Back.
package com.lutech.ads

import android.app.Activity
import android.app.Application
import android.view.ViewGroup

object AdsManager {

    /** Whether Back shows an interstitial first; never, as no ad loads here. */
    var isShowAdsWhenClickButtonBack = false
        private set

    /** The screen the SDK would show a user who comes back to the app (kept, never shown here). */
    private var openClass: Class<*>? = null

    /** True while the user is sent out of the app on purpose (e.g. to the system settings). */
    private var isUserOutApp = false

    fun setOpenClass(openClass: Class<*>) {
        this.openClass = openClass
    }

    fun setUserOutApp(isOut: Boolean) {
        isUserOutApp = isOut
    }

    /** No consent form can be shown here: the app goes on at once. */
    fun requestConsentForm(activity: Activity, application: Application, onDone: () -> Unit) {
        onDone()
    }

    /** The ad settings would come from the remote config; with no ads, they stay off. */
    fun loadAdsRemoteConfig() {
        isShowAdsWhenClickButtonBack = false
    }

    /** No banner loads: the container is left empty. */
    fun loadBannerAds(activity: Activity, container: ViewGroup?, adUnitId: String) {
        container?.removeAllViews()
    }
}
