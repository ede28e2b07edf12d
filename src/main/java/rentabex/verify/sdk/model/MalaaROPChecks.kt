/*
 * Wraps the ROP check data held under one nested JSON key.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class MalaaROPChecks(
    @SerializedName("mala2aa_ROP_checks")
    val malaaROPData: MalaaROPData?
)
