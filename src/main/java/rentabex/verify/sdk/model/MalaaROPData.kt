/*
 * Holds the ROP check notes, a success flag and a result with no fixed type.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class MalaaROPData(
    @SerializedName("notes")
    val notes: String?,
    @SerializedName("is_successful")
    val isSuccessful: Boolean?,
    @SerializedName("checks_result")
    val checksResult: Any?
)
