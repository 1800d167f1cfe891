// Stand-in for CameraX's CameraSelector: which lens to use (the stand-in device has a back one).
package androidx.camera.core

/**
 * No DEFAULT_FRONT_CAMERA or Builder here, unlike CameraX.
 */
class CameraSelector private constructor() {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}
