// Stand-in for the device's camera: Robolectric shadows (robolectric.properties lists them) that put
// StandInCamera where CameraX would open the camera through camera2. The provider comes at once and binds
// use cases to the stand-in; analysis and capture are served from its scene.
package stub.camera

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.UseCase
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider\$Companion", isInAndroidSdk = false)
class ShadowProcessCameraProviderCompanion {
    @Implementation
    fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(provider)

    private companion object {
        val provider: ProcessCameraProvider by lazy {
            val impl = Class.forName("androidx.camera.lifecycle.LifecycleCameraProviderImpl")
            ProcessCameraProvider::class.java.getDeclaredConstructor(impl)
                .apply { isAccessible = true }.newInstance(impl.getConstructor().newInstance())
        }
    }
}

@Implements(ProcessCameraProvider::class, isInAndroidSdk = false)
class ShadowProcessCameraProvider {
    @Implementation
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?): Camera? {
        StandInCamera.bind(selector, useCases.toList())
        // as CameraX does, the use cases are let go when their screen is destroyed
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = StandInCamera.unbind(useCases.toList())
        })
        // This gives null where CameraX returns the bound Camera, and it skips CameraX's
        // main-thread check.
        return null
    }

    @Implementation
    fun unbind(vararg useCases: UseCase?) = StandInCamera.unbind(useCases.toList())

    @Implementation
    fun unbindAll() = StandInCamera.unbindAll()

    @Implementation
    fun isBound(useCase: UseCase) = StandInCamera.isBound(useCase)
}

@Implements(ImageAnalysis::class, isInAndroidSdk = false)
class ShadowImageAnalysis {
    @field:RealObject
    private lateinit var realAnalysis: ImageAnalysis

    @Implementation
    fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        synchronized(StandInCamera.analyzers) { StandInCamera.analyzers[realAnalysis] = executor to analyzer }
    }

    @Implementation
    fun clearAnalyzer() {
        synchronized(StandInCamera.analyzers) { StandInCamera.analyzers.remove(realAnalysis) }
    }
}

@Implements(ImageCapture::class, isInAndroidSdk = false)
class ShadowImageCapture {
    @field:RealObject
    private lateinit var realCapture: ImageCapture

    @Implementation
    fun takePicture(executor: Executor, callback: ImageCapture.OnImageCapturedCallback) =
        StandInCamera.takePicture(realCapture, executor, callback)
}
