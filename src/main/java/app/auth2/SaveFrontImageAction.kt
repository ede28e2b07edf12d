/*
 * When run as a coroutine block, uploads the bitmap as the front-side image artifact through the
 * view model; a null bitmap does nothing.
 */
package app.auth2

import android.graphics.Bitmap
import app.nfc.passport.ArtifactType
import kotlinx.coroutines.CoroutineScope

class SaveFrontImageAction(
    private val imageStore: OcrViewModel,
    private val bitmap: Bitmap?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        bitmap?.let { validBitmap ->
            imageStore.uploadImage(validBitmap, ArtifactType.FRONTSIDE_IMAGE)
        }
    }
}
