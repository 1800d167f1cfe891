/*
 * Runs the app's real start path in one Robolectric test. `start()` picks the intent, asks the
 * package manager which activity it resolves to, and passes that activity to the private `start`
 * helper. The helper builds the activity through its full lifecycle setup, then pumps the main
 * looper until no visible progress bar remains. Each activity that the shown one starts is
 * followed the same way, so the chain ends on the first screen that starts nothing further. `busy`
 * and `texts` both walk the decor view tree and look only at views that are actually shown.
 */
package com.brisavan.reader.viewer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.brisavan.reader.viewer.extension.mimeType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/**
 * The app's start under Robolectric, its host: `mvn -q test -Dtest=Launcher` starts the app as Android
 * does, from the manifest's MAIN/LAUNCHER intent; with -Dlaunch.file=PATH it instead sends
 * SplashActivity the ACTION_VIEW intent for that file, as another app would. The main looper runs
 * until the next screen is up and its background work (a viewer reading its file) is done, for a
 * few seconds at most; the activity that shows and the texts of its views are printed, and it is then
 * paused, stopped and destroyed.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // A missing property becomes an empty string, so `isBlank` picks the launcher branch.
        val path = System.getProperty("launch.file").orEmpty()
        val intent = if (path.isBlank()) {
            // The `!!` fails the run at once if the manifest declares no MAIN/LAUNCHER activity
            // for the package.
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        } else {
            // `absoluteFile` resolves a relative PATH against the JVM's working directory, so the
            // file Uri always carries a full path.
            val file = File(path).absoluteFile
            // The type comes from `mimeType(file)`, so the activity chosen is the one whose intent
            // filter accepts that type. `setPackage` keeps the resolution inside this app.
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mimeType(file))
                .setPackage(app.packageName)
        }
        // Flags 0 means the default resolution. The `!!` fails the run if no activity in the
        // package matches the intent.
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        var shown = start(Class.forName(target).asSubclass(Activity::class.java), intent)
        println("Started " + target + " with " + intent)
        // `nextStartedActivity` takes the intent out of the shadow's queue, so each started screen
        // is followed once and the loop ends when a screen starts nothing.
        var next = shadowOf(shown.get()).nextStartedActivity
        while (next != null) {
            // The hop uses the started intent's explicit component, so `component!!` fails if a
            // screen starts an implicit intent.
            shown = start(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next)
            next = shadowOf(shown.get()).nextStartedActivity
        }
        val activity = shown.get()
        println("Showing " + activity.javaClass.name + ": " + activity.title)
        // The lines printed are the shown TextView texts in depth-first child order, one per line.
        texts(activity.window.decorView).forEach { println("  " + it) }
        // The screen is left as Android leaves it, so its background work ends before the run does.
        shown.pause().stop().destroy()
    }

    private fun start(type: Class<out Activity>, intent: Intent): ActivityController<out Activity> {
        // `setup()` takes the activity through create, start, post-create, resume and visible
        // before the looper is run.
        val controller = Robolectric.buildActivity(type, intent).setup()
        val activity = controller.get()
        // A screen working in the background shows a progress bar until its result is shown.
        val end = System.currentTimeMillis() + 5_000
        while (true) {
            // `idle()` runs only what is queued on the main looper now; work posted later by
            // background threads is picked up on the next pass.
            shadowOf(Looper.getMainLooper()).idle()
            if (!busy(activity.window.decorView) || System.currentTimeMillis() > end) return controller
            // The short sleep gives background threads time to post their results before the next
            // `idle()`.
            Thread.sleep(20)
        }
    }

    /**
     * `isShown` is true only if the view and all its ancestors are visible. A progress bar hidden
     * or gone after loading, or inside a hidden parent, therefore counts as not busy.
     */
    private fun busy(view: View): Boolean = view.isShown &&
        (view is ProgressBar || view is ViewGroup && (0 until view.childCount).any { busy(view.getChildAt(it)) })

    /**
     * A hidden subtree contributes nothing. A TextView contributes its text only when that text is
     * not blank. Buttons and EditTexts are TextViews, so their labels are included too.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
