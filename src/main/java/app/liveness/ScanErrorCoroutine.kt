/*
 * Puts SkipNfcLiveNessActivity into its error state. It stops and hides the loading animation,
 * shows a generic error message, marks the enabled liveness checks as failed in ScanSession and
 * reports the failure to the scan document view model.
 */
package app.liveness

import android.view.View
import app.nfc.passport.ScanSession
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

class ScanErrorCoroutine(private val activity: SkipNfcLiveNessActivity) {
    fun execute() {
        activity.viewBinding.loadingAnimation.clearAnimation()
        activity.viewBinding.loadingAnimation.visibility = View.GONE

        activity.viewBinding.statusText.text = activity.getString(R.string.some_thing_went_wrong)
        activity.viewBinding.errorContainer.visibility = View.VISIBLE

        // With both flags set, both checks are marked failed; with only one set, just that one is
        // marked; with neither set, no flag changes but onScanFailed still runs.
        when {
            SdkConfig.isActiveLiveNessEnabled && SdkConfig.isPassiveLiveNessEnabled -> {
                ScanSession.getInstance().activeFailed = true
                ScanSession.getInstance().passiveFailed = true
            }
            SdkConfig.isActiveLiveNessEnabled -> ScanSession.getInstance().activeFailed = true
            SdkConfig.isPassiveLiveNessEnabled -> ScanSession.getInstance().passiveFailed = true
        }

        activity.viewModelProvider.value.scanDocumentViewModel.onScanFailed()
    }
}
