// Stand-in for CameraX's ImageCapture on a stand-in device: takePicture writes a real JPEG frame
// (a light page with dark lines of "writing", lying on a darker desk) to the output file and
// reports its Uri through the callback, on the given executor. Unbound, it reports an error.
package androidx.camera.core

import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor

class ImageCapture private constructor() : UseCase() {

    private var flashMode = FLASH_MODE_OFF

    /**
     * Any value is stored, and FLASH_MODE_AUTO does not exist here; CameraX has FLASH_MODE_AUTO
     * and throws IllegalArgumentException for an undefined mode.
     */
    fun setFlashMode(flashMode: Int) {
        this.flashMode = flashMode
    }

    fun takePicture(
        outputFileOptions: OutputFileOptions,
        executor: Executor,
        imageSavedCallback: OnImageSavedCallback
    ) {
        if (!isBound) {
            executor.execute {
                imageSavedCallback.onError(ImageCaptureException("Not bound to a camera"))
            }
            return
        }
        val file = outputFileOptions.file
        // Drawing and encoding run on the calling thread, and only the callback goes to the
        // executor; CameraX saves off the caller's thread.
        try {
            val frame = captureFrame()
            val written = FileOutputStream(file).use { frame.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            frame.recycle()
            if (!written) throw IllegalStateException("The frame could not be encoded")
            val results = OutputFileResults(Uri.fromFile(file))
            executor.execute { imageSavedCallback.onImageSaved(results) }
        } catch (e: Exception) {
            executor.execute {
                imageSavedCallback.onError(ImageCaptureException("Could not save the photo to $file", e))
            }
        }
    }

    /** The stand-in sensor's frame: a page on a desk, brighter with the flash on. */
    private fun captureFrame(): Bitmap {
        val desk = if (flashMode == FLASH_MODE_ON) 0xFF8A8A8A.toInt() else 0xFF5A5A5A.toInt()
        val page = if (flashMode == FLASH_MODE_ON) 0xFFFFFFFF.toInt() else 0xFFEDEDE8.toInt()
        val ink = 0xFF202020.toInt()
        val pixels = IntArray(FRAME_WIDTH * FRAME_HEIGHT) { desk }
        val pageLeft = FRAME_WIDTH / 8
        val pageRight = FRAME_WIDTH - FRAME_WIDTH / 8
        val pageTop = FRAME_HEIGHT / 10
        val pageBottom = FRAME_HEIGHT - FRAME_HEIGHT / 10
        for (y in pageTop until pageBottom) {
            for (x in pageLeft until pageRight) {
                val lineOfText = (y - pageTop) in 40 until (pageBottom - pageTop - 40) &&
                    (y - pageTop) % 24 < 8 && x in (pageLeft + 30) until (pageRight - 30)
                pixels[y * FRAME_WIDTH + x] = if (lineOfText) ink else page
            }
        }
        return Bitmap.createBitmap(pixels, FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888)
    }

    class Builder {
        fun build(): ImageCapture = ImageCapture()
    }

    /**
     * Only a File target exists here; CameraX can also save to MediaStore or an OutputStream.
     */
    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun build(): OutputFileOptions = OutputFileOptions(file)
        }
    }

    class OutputFileResults internal constructor(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)

        fun onError(exception: ImageCaptureException)
    }

    companion object {
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2

        private const val FRAME_WIDTH = 480
        private const val FRAME_HEIGHT = 640
    }
}
