/*
 * Carries the same two liveness flags as Liveness, but active comes first in constructor and
 * component order.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class LivenessDataModel(
    @SerializedName("active_liveness_confirmed")
    val activeLivenessConfirmed: Boolean? = null,
    @SerializedName("passive_liveness_confirmed")
    val passiveLivenessConfirmed: Boolean? = null
)
