/*
 * Records passive and active liveness outcomes.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Both flags default to null, keeping an unset result distinct from false.
 */
data class SubmitVerificationLiveness(
    @SerializedName("passive_liveness_confirmed") val passiveLivenessConfirmed: Boolean? = null,
    @SerializedName("active_liveness_confirmed") val activeLivenessConfirmed: Boolean? = null
)
