/*
 * Covers the language choice, the splash's hand-off and the welcome-back screen with Robolectric
 * activity controllers. Each test builds real activities and drives them with clicks and lifecycle
 * calls. It runs the main looper wherever posted work must finish, and reads where the app went
 * from the shadow's queue of started intents. Stored choices are read back through Utils from the
 * application context, which all activities in a test share.
 */
package com.brisavan.reader.viewer.core

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.SplashActivity
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.activity.language.LanguageActivity
import com.brisavan.reader.viewer.activity.welcome.WelcomeBackActivity
import com.brisavan.reader.viewer.util.Utils
import com.lutech.ads.AdsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LanguageActivityTest {

    @Test
    fun choosingLanguageSavesItAppliesItAndOpensHome() {
        val activity = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rvLanguage)
        // A RecyclerView creates no rows until it is measured and laid out. Without this step
        // `findViewHolderForAdapterPosition` would return null.
        rv.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        rv.layout(0, 0, 1080, 1920)

        // Before any choice the system language (English) is ticked.
        assertFalse(Utils.isGetLanguage(activity))
        // The list order puts English at position 0 and French at position 1. Both the tick checks
        // and this name check depend on that order.
        val french = rv.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("French", french.findViewById<TextView>(R.id.txtNameCountry).text.toString())
        french.performClick()
        // Laying out again after the click rebinds the visible rows, so their tick views show the
        // new choice.
        rv.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        rv.layout(0, 0, 1080, 1920)
        val tick = { pos: Int ->
            rv.findViewHolderForAdapterPosition(pos)!!.itemView
                .findViewById<View>(R.id.btnTickLanguage).visibility
        }
        assertEquals(View.VISIBLE, tick(1))
        // An unticked row hides its tick with INVISIBLE, not GONE, so the row keeps its layout
        // space.
        assertEquals(View.INVISIBLE, tick(0))

        activity.findViewById<View>(R.id.btnApplyLanguage).performClick()

        val context = RuntimeEnvironment.getApplication()
        // The language is checked on the application context, because the language activity is
        // finishing and the choice must outlive it.
        assertTrue(Utils.isGetLanguage(context))
        assertEquals("fr", Utils.getLanguage(context))
        // Screens started from now on resolve resources in French.
        val later = Robolectric.buildActivity(WelcomeBackActivity::class.java).setup().get()
        assertEquals("fr", later.resources.configuration.locales[0].language)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity2::class.java.name, next.component!!.className)
        // CLEAR_TASK makes Home the root of a new task, so back from Home cannot return to the
        // language screen.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun splashLeftBeforeTheRemoteConfigArrivesStillOpensTheNextScreen() {
        // The user leaves the splash (home button) before the fetch completes.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().start().resume().pause().stop().get()
        shadowOf(Looper.getMainLooper()).idle()
        // No language is stored in this test, so the splash moves on to LanguageActivity and
        // finishes itself.
        assertEquals(LanguageActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun welcomeBackGreetsThenReturnsToTheUsersScreen() {
        // With a language already stored, the splash's next intent is handed to HomeActivity2 as
        // the screen the user returns to.
        Utils.setLanguage(RuntimeEnvironment.getApplication(), "en")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val home = Robolectric.buildActivity(HomeActivity2::class.java, shadowOf(splash.get()).nextStartedActivity)
            .setup()
        splash.pause().stop().destroy()
        // Sent out by the app itself (e.g. to the settings) and back: no greeting.
        AdsManager.setUserOutApp(true)
        // `restart().resume()` plays the return to Home. Because the user-out flag was set, the
        // assertion below expects no screen to be started.
        home.pause().stop().restart().resume()
        assertNull(shadowOf(home.get()).nextStartedActivity)
        // The user leaves the app and comes back.
        home.pause().stop().restart().resume()
        val welcome = shadowOf(home.get()).nextStartedActivity
        assertEquals(WelcomeBackActivity::class.java.name, welcome.component!!.className)

        val activity = Robolectric.buildActivity(WelcomeBackActivity::class.java, welcome).setup().get()
        assertEquals(
            "Welcome back",
            activity.findViewById<TextView>(R.id.txtWelcomeback).text.toString()
        )
        assertFalse(activity.isFinishing)
        // `idleFor` advances the looper clock by `TIME_SHOW`. The greeting then finishes on its
        // own while Home, underneath it, keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WelcomeBackActivity.TIME_SHOW))
        assertTrue(activity.isFinishing)
        assertFalse(home.get().isFinishing)
    }
}
