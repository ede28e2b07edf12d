/*
 * The host implements this callback to learn the step at which the SDK exited.
 */
package rentabex.verify.sdk.model

interface VerifySDKCallback {
    fun onSDKExit(exitStep: VerifySDKExitStep)
}
