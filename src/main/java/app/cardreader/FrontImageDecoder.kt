/*
 * Decodes captured front-side image bytes into a bitmap and uploads it through the controller's
 * view model as the front-side artifact. completeCardFlip is the entry point: it builds a decoder
 * only when front bytes exist.
 */
package app.cardreader

import android.graphics.BitmapFactory
import app.nfc.passport.ArtifactType

class FrontImageDecoder(
    private val controller: CameraXScanController,
    private val imageBytes: ByteArray
) {
    fun decode() {
        val frontimage =
            BitmapFactory.decodeByteArray(
                imageBytes,
                0,
                imageBytes.size
            )
        try {
            controller.viewModel.value.uploadImage(frontimage, ArtifactType.FRONTSIDE_IMAGE)
        } catch (e: Exception) {
        }
    }
}

/** The flip to the back has played: the captured front is uploaded. */
internal fun completeCardFlip(controller: CameraXScanController, frontImage: ByteArray?) {
    // With null front bytes no decoder is created and nothing is uploaded.
    frontImage?.let { FrontImageDecoder(controller, it).decode() }
}
