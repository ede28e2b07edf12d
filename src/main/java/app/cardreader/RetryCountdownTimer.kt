/*
 * Waits out a countdown that ticks every second without acting on the ticks. When it finishes, it
 * updates the retry button label with the retries left and toggles scanning. Once the retry count
 * reaches the maximum, it marks the shared scan session as proceeding without NFC and launches the
 * liveness step.
 */
package app.cardreader

import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.LiveData
import app.nfc.passport.ScanSession
import rentabex.verify.sdkNew.R

internal class RetryCountdownTimer(private val controller: CameraXScanController, millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        // For example, maxRetries 3 and retryCount 1 give a label showing 2 retries remaining.
        val remaining = controller.maxRetries - controller.retryCount
        controller.binding.retryButton.text =
            controller.activity.getString(R.string.btn_retry) + " (" + remaining + " " + controller.activity.getString(R.string.nfc_retry_remaining) + ")"
        // A null active value is treated the same as false here, and onScanToggle runs in either
        // branch.
        if ((controller.viewModel.value.cameraXLiveData.isActive as LiveData<Boolean?>).value != true) {
            controller.onScanToggle()
            // Retries used up: mark the NFC step as finished and move on
            if (controller.retryCount >= controller.maxRetries) {
                controller.timer?.cancel()
                ScanSession.getInstance().ocrRetriesExceeded=true
                // The count resets to 1, not 0, and the retry row is hidden before the liveness
                // activity opens.
                controller.retryCount = 1
                controller.binding.retryContainer.visibility = View.INVISIBLE
                ScanSession.getInstance().nfcStepSkipped=true
                ScanSession.getInstance().nfcDataMissing=true
                ScanSession.getInstance().proceedWithoutNfc=true

                controller.viewModel.value.launchLivenessActivity(controller.activity)
            }
        } else {
            controller.onScanToggle()
            if (controller.retryCount >= controller.maxRetries) {
                controller.timer?.cancel()
                ScanSession.getInstance().ocrRetriesExceeded=true
                controller.retryCount = 1
                controller.binding.retryContainer.visibility = View.INVISIBLE
                ScanSession.getInstance().nfcStepSkipped=true
                ScanSession.getInstance().nfcDataMissing=true
                ScanSession.getInstance().proceedWithoutNfc=true
                controller.viewModel.value.launchLivenessActivity(controller.activity)
            }
        }
    }
}
