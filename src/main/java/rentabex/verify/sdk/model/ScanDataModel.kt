/*
 * Holds the fields read from a scanned identity document, with Gson mapping each snake_case JSON
 * key onto its Kotlin property through the SerializedName annotations.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a non-null String, and cardNumber is the only one with a default (an empty
 * string), so Kotlin callers may leave it out when building an instance.
 */
data class ScanDataModel(
    @SerializedName("gender")
    val gender: String,
    @SerializedName("country")
    val country: String,
    @SerializedName("mrz_text")
    val mrzText: String,
    @SerializedName("full_name")
    val fullName: String,
    @SerializedName("document_no")
    val documentNo: String,
    @SerializedName("expiry_date")
    val expiryDate: String,
    @SerializedName("nationality")
    val nationality: String,
    @SerializedName("date_of_birth")
    val dateOfBirth: String,
    @SerializedName("document_type")
    val documentType: String,
    @SerializedName("card_number")
    val cardNumber: String = "",
)
