/*
 * Gson fills this from JSON: face matching results plus optional ROP checks.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class AnnotationModel(
    @SerializedName("face_matching")
    val faceMatching: FaceMatching,

    @SerializedName("mala2aa_ROP_checks")
    val malaaROPChecks: MalaaROPChecks?
)
