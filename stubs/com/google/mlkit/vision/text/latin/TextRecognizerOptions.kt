// Stand-in for ML Kit's Latin-script TextRecognizerOptions (only the default options exist).
package com.google.mlkit.vision.text.latin

class TextRecognizerOptions private constructor() {
    companion object {
        @JvmField
        val DEFAULT_OPTIONS = TextRecognizerOptions()
    }
}
