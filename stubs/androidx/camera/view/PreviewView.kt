// Stand-in for CameraX's PreviewView: a plain frame that shows no picture (no frames stream on
// the stand-in device); it turns from black to dark grey while a preview is bound to it.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val surfaceProvider: Preview.SurfaceProvider = object : Preview.SurfaceProvider {
        override fun onStreaming(isStreaming: Boolean) {
            // Only the background changes; CameraX's PreviewView shows the camera frames.
            setBackgroundColor(if (isStreaming) Color.DKGRAY else Color.BLACK)
        }
    }

    init {
        setBackgroundColor(Color.BLACK)
    }
}
