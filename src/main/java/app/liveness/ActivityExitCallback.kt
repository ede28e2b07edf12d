package app.liveness

import android.app.Activity
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySDKExitStep

class ActivityExitCallback(private val activity: Activity) : VerifySDKCallback {
    /**
     * Only a completed flow closes the activity; every other exit step is ignored here.
     */
    override fun onSDKExit(exitStep: VerifySDKExitStep) {
        when (exitStep) {
            VerifySDKExitStep.Completed -> {
                activity.finish()
            }
            else -> {
            }
        }
    }
}
