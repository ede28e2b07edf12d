/*
 * Carries barcode ID and serial numbers as required strings under snake_case JSON keys.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class SubmitVerificationBarcode(
    @SerializedName("id_number") val idNumber: String,
    @SerializedName("serial_number") val serialNumber: String
)
