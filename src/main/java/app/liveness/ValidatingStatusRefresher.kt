/*
 * Shows the validating text and makes the progress bar visible in the status area of the skip-NFC
 * liveness activity.
 */
package app.liveness

import android.view.View
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

class ValidatingStatusRefresher(private val activity: SkipNfcLiveNessActivity) {
    fun refresh() {
        activity.binding.statusText.text = activity.getString(R.string.validating)
        activity.binding.progressBar.visibility = View.VISIBLE
    }
}
