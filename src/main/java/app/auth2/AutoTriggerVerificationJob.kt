package app.auth2

import rentabex.verify.sdk.model.ScanDocumentResult

// Signals that all verification artifacts are ready
class AutoTriggerVerificationJob(
    private val viewModel: ScanDocumentViewModel
) {
    suspend operator fun invoke() {

        // postValue lets this run from any dispatcher. Observers receive AllArtifactsReady on the
        // main thread.
        viewModel.resultLiveData.postValue(
            ScanDocumentResult.AllArtifactsReady
        )
    }
}
