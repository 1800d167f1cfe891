// Stand-in for CameraX's CameraSelector: which lens to use (the stand-in device has a back one).
package androidx.camera.core

class CameraSelector private constructor(internal val lensFacing: Int) {
    companion object {
        private const val LENS_FACING_BACK = 1

        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
    }
}
