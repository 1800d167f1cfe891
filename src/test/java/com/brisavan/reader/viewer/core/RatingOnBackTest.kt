/*
 * Checks the rating dialog that Home shows on back. `backOnHomeShowsRating` sets the back counter,
 * builds Home, presses back once, and returns Home together with the dialog that is showing. Each
 * test then presses one of the dialog's buttons and checks the stored rating flag and whether Home
 * finishes.
 */
package com.brisavan.reader.viewer.core

import android.view.View
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.util.Utils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RatingOnBackTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun backOnHomeShowsRating(): Pair<HomeActivity2, android.app.Dialog> {
        // The first start through the splash counts 1.
        Utils.setNumberBackApp(context = context, timesBackApp = 1)
        // Home is built directly, without the splash, so the count the splash would add is set by
        // hand above.
        val home = Robolectric.buildActivity(HomeActivity2::class.java).setup().get()
        home.onBackPressed()
        // `getLatestDialog` is the last dialog created, which here is the one the back press
        // raised.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(home.isFinishing)
        return home to dialog
    }

    @Test
    fun ratingIsStoredAndNotAskedAgain() {
        val (home, dialog) = backOnHomeShowsRating()
        dialog.findViewById<View>(R.id.btnRatingApp).performClick()
        // Rating closes the dialog, stores the rating, and keeps Home open.
        assertFalse(dialog.isShowing)
        assertTrue(Utils.isRating(context))
        assertFalse(home.isFinishing)

        // Rated: the next back leaves Home without asking.
        home.onBackPressed()
        // Once the rating is stored, back finishes Home directly.
        assertTrue(home.isFinishing)
    }

    @Test
    fun notReallyLeavesTheApp() {
        val (home, dialog) = backOnHomeShowsRating()
        dialog.findViewById<View>(R.id.btnNotReally).performClick()
        assertFalse(dialog.isShowing)
        // "Not really" closes the dialog without storing a rating and finishes Home.
        assertFalse(Utils.isRating(context))
        assertTrue(home.isFinishing)
    }
}
