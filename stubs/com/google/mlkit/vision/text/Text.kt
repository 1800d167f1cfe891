// Stand-in for ML Kit's Text: the blocks found in an image, each with its bounding box in the
// image's pixels. No characters are read here, only where the writing is.
package com.google.mlkit.vision.text

import android.graphics.Rect

class Text internal constructor(val textBlocks: List<TextBlock>) {

    class TextBlock internal constructor(val boundingBox: Rect?)
}
