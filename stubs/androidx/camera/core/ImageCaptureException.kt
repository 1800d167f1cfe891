// Stand-in for CameraX's ImageCaptureException: a capture that failed.
package androidx.camera.core

/**
 * Has no error code, unlike CameraX's getImageCaptureError().
 */
class ImageCaptureException(message: String, cause: Throwable? = null) : Exception(message, cause)
