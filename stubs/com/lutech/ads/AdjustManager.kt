// Stand-in for the ad SDK's AdjustManager (attribution tracking): nothing is tracked or sent.
package com.lutech.ads

import android.app.Application

object AdjustManager {

    fun init(application: Application, appToken: String) {
    }
}
