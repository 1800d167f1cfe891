// Stand-in for CameraX's ProcessCameraProvider on a stand-in device: getInstance gives a future
// that is already done; use cases bound to a lifecycle owner stay bound until unbindAll or until
// the owner is destroyed.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class ProcessCameraProvider private constructor() {

    private val bound = LinkedHashMap<UseCase, LifecycleOwner>()

    fun bindToLifecycle(
        lifecycleOwner: LifecycleOwner,
        cameraSelector: CameraSelector,
        vararg useCases: UseCase
    ): Camera {
        // The selector is ignored, and use cases count as bound whatever the owner's state;
        // CameraX opens the camera only while the owner is started.
        for (useCase in useCases) setBound(useCase, lifecycleOwner)
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    bound.filterValues { it === source }.keys.forEach { setBound(it, null) }
                    source.lifecycle.removeObserver(this)
                }
            }
        })
        return Camera()
    }

    fun unbindAll() {
        bound.keys.toList().forEach { setBound(it, null) }
    }

    private fun setBound(useCase: UseCase, owner: LifecycleOwner?) {
        if (owner == null) bound.remove(useCase) else bound[useCase] = owner
        useCase.isBound = owner != null
        if (useCase is Preview) useCase.onBindingChanged()
    }

    /** A future that already holds the provider. */
    private class DoneFuture(private val value: ProcessCameraProvider) : ListenableFuture<ProcessCameraProvider> {
        override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
        override fun cancel(mayInterruptIfRunning: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = true
        override fun get() = value
        override fun get(timeout: Long, unit: TimeUnit) = value
    }

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = DoneFuture(instance)
    }
}
