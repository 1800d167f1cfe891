/*
 * Small helpers on Context and Activity: two dialog builders, a toast, MIME lookup by extension
 * and the rating dialog. The rating dialog builds on onCreateDialog and records its outcome
 * through Utils.setRating.
 */
package com.brisavan.reader.viewer.extension

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.util.Utils
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.io.File

/** A plain dialog showing [layout]; [isCancelable] also decides whether a tap outside closes it. */
fun Context.onCreateDialog(layout: Int, isCancelable: Boolean): Dialog {
    val dialog = Dialog(this)
    // The title feature must be requested before setContentView, which is why this step comes
    // first.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(layout)
    dialog.setCancelable(isCancelable)
    dialog.setCanceledOnTouchOutside(isCancelable)
    // A transparent window background leaves only the layout's own drawing; the width is set to
    // the full screen after the content is in place.
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.window?.setLayout(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    return dialog
}

/** A bottom sheet showing [layout]. */
fun Context.onCreateBottomSheetDialog(layout: Int, isCancelable: Boolean = true): BottomSheetDialog {
    val dialog = BottomSheetDialog(this)
    dialog.setContentView(layout)
    dialog.setCancelable(isCancelable)
    dialog.setCanceledOnTouchOutside(isCancelable)
    return dialog
}

fun Context.showNotice(message: Int) {
    Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show()
}

/** The MIME type of a file from its extension, or any type when it is unknown. */
fun mimeType(file: File): String {
    val extension = file.extension.lowercase()
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
}

/**
 * Asks the user to rate the app. Rating records it, so the question is not asked again; the other
 * choice leaves the app.
 */
fun showRatingDialog(activity: Activity) {
    // Not cancelable, so only the two buttons close it.
    val dialog = activity.onCreateDialog(R.layout.layout_dialog_rating_app, false)
    val stars = listOf(R.id.ivStar1, R.id.ivStar2, R.id.ivStar3, R.id.ivStar4, R.id.ivStar5)
        .map { dialog.findViewById<ImageView>(it) }
    // All five stars start lit; tapping the third sets rate to 3 and lights the first three. The
    // chosen number is only shown, never stored.
    var rate = stars.size
    fun showStars() {
        stars.forEachIndexed { index, star ->
            star.setImageResource(
                if (index < rate) R.drawable.ic_rating_enable else R.drawable.ic_rating_disable
            )
        }
    }
    stars.forEachIndexed { index, star ->
        star.setOnClickListener {
            rate = index + 1
            showStars()
        }
    }
    showStars()
    dialog.findViewById<TextView>(R.id.btnRatingApp).setOnClickListener {
        Utils.setRating(activity, true)
        dialog.dismiss()
        activity.showNotice(R.string.thanks_for_loving_us)
    }
    dialog.findViewById<TextView>(R.id.btnNotReally).setOnClickListener {
        dialog.dismiss()
        // finishAffinity closes this activity and those with the same affinity below it in its
        // task.
        activity.finishAffinity()
    }
    dialog.show()
}
