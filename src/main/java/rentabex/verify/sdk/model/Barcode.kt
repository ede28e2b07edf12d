/*
 * Maps a barcode's id_number and serial_number JSON keys onto two string properties.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class Barcode(
    @SerializedName("id_number")
    val idNumber : String = "",
    @SerializedName("serial_number")
    val serialNumber : String = ""
)
