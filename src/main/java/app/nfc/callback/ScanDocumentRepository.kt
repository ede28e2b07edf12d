/*
 * Sends document uploads through UploadWorker and turns Retrofit responses for uploads,
 * verifications and scan data into ApiResult values. Workers reach the API and string resources
 * through the public apiService and context properties, then hand their raw Response to the
 * matching mapper. All three mappers follow one rule: only HTTP 200 with a body is a success.
 */
package app.nfc.callback

import android.content.Context
import app.nfc.passport.ApiResult
import app.nfc.passport.ResultError
import app.nfc.passport.ResultSuccess
import api.service.VerificationApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import rentabex.verify.sdk.model.ScanData
import rentabex.verify.sdk.model.UploadFileResponse
import rentabex.verify.sdk.model.VerificationResponse
import rentabex.verify.sdkNew.R
import retrofit2.Response
import okhttp3.MultipartBody

class ScanDocumentRepository(apiService: VerificationApi,context: Context) {
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    suspend fun uploadDocument(token: String, appKey: String, filePart: MultipartBody.Part): ApiResult =
        UploadWorker(this, token, appKey, filePart).execute()

    fun toUploadResult(response: Response<UploadFileResponse>): ApiResult {
        // isSuccessful covers any 2xx code, yet only 200 yields ResultSuccess. A 201 with a body
        // becomes a ResultError carrying its message, and a 204 with no body gives the body-null
        // error.
        return if (response.isSuccessful) {
            response.body()?.let {
                when (response.code()) {
                    200 -> ResultSuccess(it)
                    else -> ResultError(it.message ?: context.getString(R.string.error_unknown))
                }
            } ?: ResultError(context.getString(R.string.error_response_body_null))
        } else ResultError(response.errorBody()?.string() ?: context.getString(R.string.error_unknown))
    }

    fun toVerificationResult(response: Response<VerificationResponse>): ApiResult {
        return if (response.isSuccessful) {
            response.body()?.let {
                when (response.code()) {
                    200 -> ResultSuccess(it)
                    else -> ResultError(it.message ?: context.getString(R.string.error_unknown))
                }
            } ?: ResultError(context.getString(R.string.error_response_body_null))
        } else ResultError(response.errorBody()?.string() ?: context.getString(R.string.error_unknown))
    }

    fun toScanResult(response: Response<ScanData>): ApiResult {
        return if (response.isSuccessful) {
            response.body()?.let {
                // Unlike the other two mappers, a non-200 2xx here passes the body's message with
                // no unknown-error fallback.
                when (response.code()) {
                    200 -> ResultSuccess(it)
                    else -> ResultError(it.message)
                }
            } ?: ResultError(context.getString(R.string.error_response_body_null))
        } else ResultError(response.errorBody()?.string() ?: context.getString(R.string.error_unknown))
    }

    /**
     * These properties are read only when a method runs, so declaring them after the methods does
     * not leave them unset.
     */
    val context = context
    val apiService = apiService
}
