/*
 * Waits out a deadline with one-second ticks that do nothing, then clears the activity's pending
 * retry, dismisses its progress dialog and shows its error dialog.
 */
package app.liveness

import android.os.CountDownTimer
import rentabex.verify.sdk.ui.NfcActivity

internal class NfcCountdownTimer(
        private val activity: NfcActivity,
        millisInFuture: Long
    ) : CountDownTimer(millisInFuture, 1000) {

        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            activity.isRetryPending = false
            activity.progressDialog.dismiss()
            activity.showErrorDialog()
        }
    }
