package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Non-null doubles: a missing position has no null form here.
 */
data class Location(
    @SerializedName("latitude")
    val latitude: Double,
    @SerializedName("longitude")
    val longitude: Double
)
