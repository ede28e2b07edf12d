/*
 * Receives a still image from CameraX ImageCapture and routes it by the current document type. For
 * the e-passport type, the upright bitmap is stored on the controller, which then saves it. For
 * any other type, the image is compressed to JPEG and passed to the front or back handler,
 * depending on the view model's side flags. The ImageProxy is closed once conversion finishes, or
 * at once if it holds no image.
 */
package app.cardreader

import android.graphics.Bitmap
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.internal.ImageConvertUtils
import java.io.ByteArrayOutputStream
import rentabex.verify.sdkNew.R

class ScanCaptureCallback(
    private val controller: CameraXScanController
) : ImageCapture.OnImageCapturedCallback() {
    override fun onCaptureSuccess(image: ImageProxy) {
        // Limits the capture animation to frame 80 as soon as a capture comes back. The image is
        // read below and closed once it has been converted.
        controller.activity.runOnUiThread { controller.binding.captureAnimation.setMaxFrame(80) }
        // documentType must already be set, or the !! throws. It is compared, ignoring case,
        // against the localized e-passport string.
        val doctype = controller.viewModel.value.cameraXLiveData.documentType.value!!
        val frontStr = controller.activity.getString(R.string.e_passport)
        if (doctype.equals(frontStr, ignoreCase = true)) {
            // Without an underlying media image there is nothing to convert, so the proxy is
            // released and the capture is dropped.
            val mediaImage = image.image
            if (mediaImage == null) {
                image.close()
                return
            }
            val inputImage = InputImage.fromMediaImage(
                mediaImage,
                image.imageInfo.rotationDegrees
            )
            try {
                // Passport: keep the upright bitmap and let the controller store it
                controller.croppedBitmap =
                    ImageConvertUtils.getInstance().convertToUpRightBitmap(inputImage)
                controller.saveCroppedImage()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val mediaImage = image.image
            if (mediaImage == null) {
                image.close()
                return
            }
            val inputImage = InputImage.fromMediaImage(
                mediaImage,
                image.imageInfo.rotationDegrees
            )
            try {
                val bitmap = ImageConvertUtils.getInstance().convertToUpRightBitmap(inputImage)
                val streamOut = ByteArrayOutputStream()
                // A quality of 100 gives the largest, least-compressed JPEG. The bytes stay in
                // streamOut after the bitmap is recycled.
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    streamOut
                )
                bitmap.recycle()
                // Other documents: hand the JPEG bytes over for the side being scanned
                if (controller.viewModel.value.cameraXLiveData.isFrontSide.value == true
                    && controller.viewModel.value.cameraXLiveData.isFrontCaptured.value == false
                ) {
                    controller.onFrontCaptured(streamOut)
                } else {
                    controller.onBackCaptured(streamOut)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Exceptions in either conversion are caught above, so the proxy is still closed here.
        image.close()
    }
}
