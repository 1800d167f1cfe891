/*
 * A brief greeting screen. onCreate shows the text and posts mClose to finish after TIME_SHOW
 * milliseconds, a tap finishes sooner, and onDestroy removes the pending runnable.
 */
package com.brisavan.reader.viewer.activity.welcome

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.BaseActivity

/**
 * Shown by the ad SDK when a user returns to the app. It greets the user briefly, then closes, so
 * the screen the user left shows again. A tap closes it at once.
 */
class WelcomeBackActivity : BaseActivity() {

    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so that removeCallbacks in onDestroy can find the one posted
     * here.
     */
    private val mClose = Runnable { finish() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_back)
        findViewById<TextView>(R.id.txtWelcomeback).setText(R.string.welcome_to_back)
        findViewById<View>(R.id.layoutMain).setOnClickListener { finish() }
        mHandler.postDelayed(mClose, TIME_SHOW)
    }

    override fun onDestroy() {
        mHandler.removeCallbacks(mClose)
        super.onDestroy()
    }

    companion object {
        /**
         * The delay, 1500 ms, before the screen closes itself.
         */
        const val TIME_SHOW = 1500L
    }
}
