/*
 * Sets the skip-NFC liveness screen's status line to the validating string and shows its progress
 * bar.
 */
package app.liveness

import android.view.View
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

class ValidatingStatusUpdater(private val activity: SkipNfcLiveNessActivity) {
    fun update() {
        activity.binding.statusText.text = activity.getString(R.string.validating)
        activity.binding.progressBar.visibility = View.VISIBLE
    }
}
