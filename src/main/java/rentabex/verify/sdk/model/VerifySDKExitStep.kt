/*
 * Lists the exit reasons: four cancellation or decline points, plus Completed.
 */
package rentabex.verify.sdk.model

enum class VerifySDKExitStep {
    OcrCancelled,
    NfcCancelled,
    LivenessCancelled,
    MalaConsentDeclined,
    Completed;
}
