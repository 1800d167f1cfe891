// Stand-in for SmartCropper's entry point: the real one loads an edge-detection model here; the
// stand-in has no model to load (the app finds page edges through the text-recognition stand-in).
package me.pqpo.smartcropperlib

import android.content.Context

object SmartCropper {

    @JvmStatic
    fun buildImageDetector(context: Context) {
    }
}
