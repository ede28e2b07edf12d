/*
 * Groups the scan, liveness, NFC and barcode results, and any of them may be null.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class VerificationDetails(
    @SerializedName("scan")
    val scan: ScanDataModel?,
    @SerializedName("liveness")
    val liveness: LivenessDataModel?,
    @SerializedName("NFC")
    val nfc: NFCDataModel?,
    @SerializedName("barcode")
    val barcode: SubmitVerificationBarcode?,
)
