package app.liveness

import android.app.Activity
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySDKExitStep

/** Closes the activity when the flow completes; every exit still reaches the host's own callback. */
class ActivityExitCallback(private val activity: Activity, private val hostCallback: VerifySDKCallback? = null) : VerifySDKCallback {
    /**
     * Only a completed flow closes the activity; every other exit step is ignored here.
     */
    override fun onSDKExit(exitStep: VerifySDKExitStep) {
        hostCallback?.onSDKExit(exitStep)
        when (exitStep) {
            VerifySDKExitStep.Completed -> {
                activity.finish()
            }
            else -> {
            }
        }
    }
}
