/*
 * Wraps a verification response: optional result data plus message texts, each bound by Gson to a
 * JSON key.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Only data and errorMessage are declared nullable; the errorMessage key is camelCase, unlike the
 * others.
 */
data class ScanData(

    @SerializedName("data") val data: VerificationResultData?,

    @SerializedName("message") val message: String,

    @SerializedName("consolidated_message") val consolidatedMessage: String,

    @SerializedName("errorMessage") val errorMessage: String?

)
