/*
 * Helpers shared by the scan tests: they write test JPEGs into the app's folder, run the
 * Robolectric main looper until a condition holds, click views, catch started intents, and step a
 * PreviewActivity through its pages, its pixel checks and a save. idleUntil is the base the other
 * waits build on. It advances the looper's clock in 50 ms steps and sleeps in real time between
 * checks, so background threads can post their results. It fails after 10 seconds of wall-clock
 * time, not looper time.
 */
package com.brisavan.reader.viewer.scan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.imagetopdf.convert.ConvertActivity
import com.brisavan.reader.viewer.activity.preview.PreviewActivity
import com.brisavan.reader.viewer.activity.viewer.PdfViewerActivity
import com.brisavan.reader.viewer.util.Utils
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A white JPEG of w x h in the app's AllDocument folder, with a black box (l, t, r, b) when given. */
fun writeImage(name: String, w: Int, h: Int, box: IntArray? = null): String {
    // ARGB_8888 keeps full colour; eraseColor then makes every pixel white before the box is
    // drawn.
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.WHITE)
    if (box != null) {
        // The box holds left, top, right and bottom in pixels; for example (0, 0, 10, 10) on a
        // 10x10 image blackens the whole image.
        Canvas(bitmap).drawRect(box[0].toFloat(), box[1].toFloat(), box[2].toFloat(), box[3].toFloat(), Paint().apply { color = Color.BLACK })
    }
    // FileOutputStream truncates an existing file, so writing the same name again replaces the old
    // image.
    val file = File(Utils.applicationPath(RuntimeEnvironment.getApplication()), name)
    // Quality 100 keeps JPEG loss small, so white stays well above and black well below the isDark
    // threshold.
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    return file.absolutePath
}

/** Runs the main looper, letting time pass (animations) and background work run, until [done] holds. */
fun idleUntil(what: () -> Any? = { null }, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // idleFor moves the looper clock forward 50 ms and runs the tasks that fall due, so
        // delayed posts and animations progress; idle() alone would not move time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        // what() is only evaluated on timeout, so the failure message shows the last value seen,
        // such as the page count text.
        check(System.currentTimeMillis() < end) { "timed out: ${what()}" }
        // The real sleep gives background threads time to finish and post back to the main looper.
        Thread.sleep(20)
    }
}

/**
 * Runs only the tasks already due, without moving the clock.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

/** Waits until this activity has started [cls] (or an intent with [action]) and returns that intent. */
fun Activity.nextStarted(cls: Class<*>? = null, action: String? = null): Intent {
    // Each check drains started activities one at a time until a match or until generateSequence
    // gets null; intents that do not match are consumed and dropped.
    var found: Intent? = null
    idleUntil {
        found = generateSequence { shadowOf(this).nextStartedActivity }
            .firstOrNull { it.component?.className == cls?.name || (action != null && it.action == action) }
        found != null
    }
    // idleUntil only returns once found is set, so this cannot be null here.
    return found!!
}

/**
 * Dark means the three channels add up to less than 200 out of 765: pure black gives 0 and white
 * gives 765, and JPEG noise near either end stays on the same side.
 */
fun isDark(color: Int) = Color.red(color) + Color.green(color) + Color.blue(color) < 200

/**
 * Starts the preview with the paths as ListImagePath and returns only when the count text ends in
 * "/n" for n paths, for example "/3", so every page has been loaded.
 */
fun openPreview(vararg paths: String): PreviewActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), PreviewActivity::class.java)
        .putStringArrayListExtra("ListImagePath", arrayListOf(*paths))
    val preview = Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()
    val count = preview.findViewById<TextView>(R.id.tvItemCount)
    idleUntil({ count.text }) { count.text.endsWith("/${paths.size}") }
    return preview
}

/** Swipes the pager to [page], as the user does. */
fun PreviewActivity.showPage(page: Int) {
    // Sets currentItem directly and waits for the counter, which is 1-based: page 2 is confirmed
    // by text starting with "3/".
    findViewById<ViewPager2>(R.id.viewPager2).currentItem = page
    idleUntil({ findViewById<TextView>(R.id.tvItemCount).text }) { findViewById<TextView>(R.id.tvItemCount).text.startsWith("${page + 1}/") }
}

/** Waits until the pager shows [page] loaded with a dark centre, or a light one when [dark] is false. */
fun PreviewActivity.awaitPageCentre(page: Int, dark: Boolean) {
    // ViewPager2's first child is its internal RecyclerView, whose positions are the pager's page
    // indexes.
    val pager = findViewById<ViewPager2>(R.id.viewPager2).getChildAt(0) as RecyclerView
    idleUntil {
        // This stays null while the page is unbound or its drawable is not yet a BitmapDrawable,
        // and the wait simply goes on.
        val shown = pager.findViewHolderForAdapterPosition(page)?.itemView?.findViewById<ImageView>(R.id.ivPreview)?.drawable as? BitmapDrawable
        shown != null && isDark(shown.bitmap.getPixel(shown.bitmap.width / 2, shown.bitmap.height / 2)) == dark
    }
}

/** Saves the preview as [name] the way the user does, runs the conversion and returns the PDF it opens. */
fun PreviewActivity.saveAsPdf(name: String): File {
    click(R.id.tvSave)
    val dialog = ShadowDialog.getLatestDialog()
    dialog.findViewById<EditText>(R.id.edtNameFile).setText(name)
    dialog.findViewById<View>(R.id.btnOK).performClick()
    // ConvertActivity is built from the intent the preview started; its url extra for
    // PdfViewerActivity is taken as the path of the written PDF.
    val convert = Robolectric.buildActivity(ConvertActivity::class.java, nextStarted(ConvertActivity::class.java)).setup().get()
    return File(convert.nextStarted(PdfViewerActivity::class.java).getStringExtra("url")!!)
}
