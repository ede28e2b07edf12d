/*
 * Clears the current result and the in-progress flag; setting value requires the main thread.
 */
package app.auth2

class ResetStateCoroutine(
    private val viewModel: ScanDocumentViewModel
) {
    suspend operator fun invoke() {
        viewModel.resultLiveData.value = null
        viewModel.verificationInProgress = false
    }
}
