// Stand-in for ML Kit's InputImage: a bitmap handed to a detector, with its rotation.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(
    internal val bitmap: Bitmap,
    internal val rotationDegrees: Int
) {
    companion object {
        /**
         * Any rotation passes; ML Kit throws unless it is 0, 90, 180 or 270.
         */
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage = InputImage(bitmap, rotationDegrees)
    }
}
