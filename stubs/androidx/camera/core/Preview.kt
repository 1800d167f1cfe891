// Stand-in for CameraX's Preview: no frames stream here; the surface provider (a PreviewView)
// is told when the preview is bound or unbound.
package androidx.camera.core

class Preview private constructor() : UseCase() {

    private var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
        this.surfaceProvider = surfaceProvider
        surfaceProvider?.onStreaming(isBound)
    }

    internal fun onBindingChanged() {
        surfaceProvider?.onStreaming(isBound)
    }

    /** Where the preview is shown. */
    interface SurfaceProvider {
        /**
         * CameraX's provider gets onSurfaceRequested with a SurfaceRequest, not a bound flag.
         */
        fun onStreaming(isStreaming: Boolean)
    }

    class Builder {
        fun build(): Preview = Preview()
    }
}
