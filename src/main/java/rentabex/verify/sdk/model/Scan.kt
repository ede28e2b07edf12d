/*
 * Holds the fields read from one scanned identity document, each bound by Gson to the snake_case
 * JSON key named in its annotation.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, so an absent key leaves empty text; cardNumber is read
 * from the id_number key.
 */
data class Scan(
    @SerializedName("mrz_text")
    val mrzText: String = "",
    @SerializedName("document_no")
    val documentNo: String = "",
    @SerializedName("document_type")
    val documentType: String = "",
    @SerializedName("expiry_date")
    val expiryDate: String = "",
    @SerializedName("date_of_birth")
    val dateOfBirth: String = "",
    @SerializedName("full_name")
    val fullName: String = "",
    @SerializedName("nationality")
    val nationality: String = "",
    @SerializedName("country")
    val country: String = "",
    @SerializedName("gender")
    val gender: String = "",
    @SerializedName("id_number")
    val cardNumber: String = ""
)
