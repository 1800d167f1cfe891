// Stand-in for the ad SDK's AdsManager: no ad ever loads. Consent is taken as settled and the
// callback runs at once; banner containers stay empty; no ad is shown on Back. When the app comes
// back to the foreground, the open class is started (without an ad), as the SDK does.
package com.lutech.ads

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup

object AdsManager {

    /** Whether Back shows an interstitial first; never, as no ad loads here. */
    var isShowAdsWhenClickButtonBack = false
        private set

    /** The screen shown to a user who comes back to the app. */
    private var openClass: Class<*>? = null

    /** The application whose activities are watched, with its count of started activities. */
    private var application: Application? = null
    private var started = 0

    /** True once all the app's activities were stopped (not for a configuration change). */
    private var isInBackground = false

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
        watch(application)
        onDone()
    }

    /** Starts the open class when the app comes back, unless the app itself sent the user out. */
    private fun watch(application: Application) {
        if (application === this.application) return
        this.application = application
        started = 0
        isInBackground = false
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (started++ > 0 || !isInBackground) return
                isInBackground = false
                if (isUserOutApp) isUserOutApp = false
                else openClass?.let { activity.startActivity(Intent(activity, it)) }
            }

            override fun onActivityStopped(activity: Activity) {
                if (--started == 0 && !activity.isChangingConfigurations) isInBackground = true
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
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
