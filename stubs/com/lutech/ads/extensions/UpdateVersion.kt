// Stand-in for the ad SDK's in-app update check (showUpdateVersionDialog): no store is reachable,
// so no update is offered and the callback runs at once.
package com.lutech.ads.extensions

import android.app.Activity

fun showUpdateVersionDialog(activity: Activity, requestCode: Int, onDone: () -> Unit) {
    onDone()
}
