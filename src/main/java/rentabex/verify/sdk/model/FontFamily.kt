/*
 * Wraps a single font family name read from the JSON key name.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class FontFamily(
    @SerializedName("name") val name: String
)
