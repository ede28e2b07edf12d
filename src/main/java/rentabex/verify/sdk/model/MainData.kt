/*
 * Groups the scan, NFC, liveness and barcode sections of one Gson-parsed payload; any section may
 * be null.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class MainData(
    @SerializedName("scan")
    val scan: Scan?,
    @SerializedName("NFC")
    val nfc: NFC?,
    @SerializedName("liveness")
    val liveness: Liveness?,
    @SerializedName("barcode")
    val barcode: Barcode?
)
