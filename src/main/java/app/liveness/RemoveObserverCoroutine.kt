/*
 * Detaches the given ResultObserver from the scan-document result LiveData that
 * UploadArtifactCoroutine registers it on with observeForever.
 */
package app.liveness

import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class RemoveObserverCoroutine(
    private val activity: SkipNfcLiveNessActivity,
    private val resultObserver: ResultObserver
) {
    suspend fun run() {
        activity.viewModelProvider.value.scanDocumentViewModel.resultLiveData.removeObserver(
            resultObserver
        )
    }
}
