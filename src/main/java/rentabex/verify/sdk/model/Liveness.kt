/*
 * Holds two Gson-mapped liveness flags, each null when its JSON key is missing rather than false.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class Liveness(
    @SerializedName("passive_liveness_confirmed")
    val passiveLivenessConfirmed: Boolean? = null,
    @SerializedName("active_liveness_confirmed")
    val activeLivenessConfirmed: Boolean? = null
)
