/*
 * Fetches the verification result for one document on the repository's IO dispatcher, then posts a
 * GetScanResultResponse to the view model's resultLiveData. postValue lets posting happen from
 * whatever thread resumes after the fetch. A success carrying ScanData posts a successful
 * response, a success with other data posts null, and an error posts a failed response with no
 * data.
 */
package app.auth2

import app.nfc.callback.FetchVerificationCall
import app.nfc.passport.ResultError
import app.nfc.passport.ResultSuccess
import app.nfc.passport.ApiResult
import kotlinx.coroutines.withContext
import rentabex.verify.sdk.model.ScanData
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdkNew.R

class VerificationResultCoroutine(
    private val viewModel: ScanDocumentViewModel,
    private val documentType: String,
    private val countryCode: String,
    private val documentNumber: String
) {
    suspend operator fun invoke() {
        // withContext suspends the caller until execute returns, so the when below always sees a
        // finished result.
        val callApi: ApiResult = withContext(viewModel.repository.ioDispatcher) {
            FetchVerificationCall(
                viewModel.repository,
                documentType,
                countryCode,
                documentNumber
            ).execute()
        }

        when (callApi) {
            is ResultSuccess -> {
                // The safe cast makes the log print null for the message when the data is not
                // ScanData, instead of throwing.
                viewModel.logger.log(
                    "GetVerification successful for $documentNumber: ${(callApi.data as? ScanData)?.message}"
                )
                // Data of any other type yields a null response, which observers receive like a
                // cleared result.
                val response = when (val data = callApi.data) {
                    is ScanData -> {
                        ScanDocumentResult.GetScanResultResponse(
                            true,
                            data.message,
                            callApi.data as ScanData
                        )
                    }
                    else -> null
                }
                viewModel.resultLiveData.postValue(response)
            }
            is ResultError -> {
                viewModel.logger.log("GetVerification failed for $documentNumber: ${callApi.message}")
                // A null error message falls back to the localized unexpected-error string, so the
                // failed response always carries text.
                viewModel.resultLiveData.postValue(
                    ScanDocumentResult.GetScanResultResponse(
                        false,
                        callApi.message
                            ?: viewModel.application.getString(R.string.unexpected_error_occurred),
                        null
                    )
                )
            }
        }
    }
}
