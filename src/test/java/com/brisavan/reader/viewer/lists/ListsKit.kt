/*
 * Holds the setup and view helpers shared by the list and search tests. reset points storage at
 * the test's folder, empties the static Home lists and makes AsyncTasks run inline. doc and pic
 * write real files with chosen modification times, and the other helpers measure a RecyclerView,
 * reach its rows and drive the latest dialog. reset must run before any screen is built, because
 * screens read the Home lists and start AsyncTasks when they are created.
 */
package com.brisavan.reader.viewer.lists

import android.app.Activity
import android.app.Dialog
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.nio.file.Paths
import java.time.Duration
import java.util.concurrent.Executor

/** Shared steps of the lists tests: files on the device, the Home lists, rows and dialogs. */
object ListsKit {
    /**
     * This is a getter, so each call reads the current test's application rather than one kept
     * from an earlier test.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Empties the Home lists and runs the screens' AsyncTasks inline (results on the main looper).
     * Shared storage holds the app's external files folder, as on a device, and FileProvider
     * forgets the roots of an earlier test's temporary folder.
     */
    fun reset() {
        // Keeps the external files path up to "/Android/", so shared storage becomes the root
        // above it and the app's own folder lies inside shared storage.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(app.getExternalFilesDir(null)!!.path.substringBefore("/Android/")))
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        with(HomeActivity2) {
            listOf(fileAll, filePDFs, fileWords, fileExcels, filePowerPoints, fileTexts, fileImages,
                fileRecents, fileFavorites).forEach { it.clear() }
        }
        // AsyncTasks run on the calling thread, so their background work finishes before the call
        // returns and only their posted results wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
    }

    /** A document in shared storage, modified [secs] seconds after the epoch. */
    fun doc(name: String, secs: Long = 1000): File = make(File(Environment.getExternalStorageDirectory(), "Documents"), name, secs)

    /** A picture in the app's AllDocument folder, where the app's scan finds screenshots. */
    fun pic(name: String, secs: Long = 1000): File = make(File(app.getExternalFilesDir(null), "AllDocument"), name, secs)

    private fun make(dir: File, name: String, secs: Long) = File(dir, name).apply {
        // setLastModified takes milliseconds, so secs = 2000 gives 2,000,000 ms.
        dir.mkdirs(); writeText("content of $name"); setLastModified(secs * 1000)
    }

    /**
     * Advances the main looper clock by one second and runs everything that falls due, so short
     * delayed posts run as well.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    fun rv(a: Activity, id: Int): RecyclerView = a.findViewById<RecyclerView>(id).apply {
        // An exact 1080 x 4000 measure and layout makes the RecyclerView bind holders, and the
        // tall height keeps every test row bound so that findViewHolderForAdapterPosition does not
        // return null.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    fun row(a: Activity, rvId: Int, pos: Int): View = rv(a, rvId).findViewHolderForAdapterPosition(pos)!!.itemView

    /** The texts of one id in every row, top to bottom. */
    fun texts(a: Activity, rvId: Int, id: Int): List<String> {
        val list = rv(a, rvId)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString()
        }
    }

    /**
     * This is the latest dialog shown, so callers fetch it again after any click that may open a
     * new one.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun click(d: Dialog, id: Int) = d.findViewById<View>(id).performClick()

    /**
     * Sets the text directly, without key events.
     */
    fun type(d: Dialog, id: Int, text: String) = d.findViewById<EditText>(id).setText(text)
}
