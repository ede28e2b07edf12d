/*
 * Groups the scan, NFC, liveness and barcode sections of one submission.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Sections are nullable without defaults, so absent ones need an explicit null.
 */
data class SubmitVerificationMainData(
    @SerializedName("scan") val scan: SubmitVerificationScan?,
    @SerializedName("NFC") val nfc: SubmitVerificationNFC?,
    @SerializedName("liveness") val liveness: SubmitVerificationLiveness?,
    @SerializedName("barcode") val barcode: SubmitVerificationBarcode?
)
