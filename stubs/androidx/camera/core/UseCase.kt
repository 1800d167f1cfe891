// Stand-in for CameraX's UseCase: something bound to the camera (Preview, ImageCapture); here it
// only knows whether it is bound.
package androidx.camera.core

abstract class UseCase internal constructor() {
    internal var isBound = false
}
