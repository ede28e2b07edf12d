/*
 * When a card-flip animation ends and the scan view model has no text, captured data or scan
 * result yet, this switches the live state from scanning to processing. It then starts
 * completeCardFlip with the captured bytes on an IO coroutine and loads the card_flip GIF into the
 * flip view, where GifLoadListener carries on.
 */
package app.cardreader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rentabex.verify.sdkNew.R

class CardFlipListener(private val owner: CameraXScanController, private val data: ByteArray?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Proceed only when none of these results has been set yet
        if (owner.viewModel.value.cameraXLiveData.text.value != null ||
            owner.viewModel.value.cameraXLiveData.capturedData.value != null ||
            owner.viewModel.value.cameraXLiveData.scanResult.value != null
        ) {
            return
        }
        // The state is set before the coroutine is launched, so observers already see processing
        // as true while completeCardFlip runs.
        owner.viewModel.value.cameraXLiveData.apply {
            scanning.value = false
            isProcessing.value = true
            progress.value = ""  // Clear status
            errorCode.value = ""
        }
        CoroutineScope(Dispatchers.IO).launch {
            completeCardFlip(owner, data)
        }

        owner.logger.debug("loading card flip animation")
        Glide.with(owner.activity)
            .asGif()
            .load(R.drawable.card_flip)
            .listener(GifLoadListener(owner))
            .into(owner.binding.cardFlipView)
    }
}
