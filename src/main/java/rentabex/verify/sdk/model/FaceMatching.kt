/*
 * Carries a face matching outcome decoded by Gson, and overrides hashCode with a 31-multiplier
 * fold over all four properties.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class FaceMatching(
    @SerializedName("notes") val notes: String,
    @SerializedName("is_successful") val isSuccessful: Boolean,
    @SerializedName("matching_score") val matchingScore: Int,
    @SerializedName("threshold_used") val thresholdUsed: Int
) {
    /**
     * notes seeds the result, then each later property is added to 31 times the running value.
     */
    override fun hashCode(): Int {
        var result = notes.hashCode()
        result = 31 * result + isSuccessful.hashCode()
        result = 31 * result + matchingScore.hashCode()
        result = 31 * result + thresholdUsed.hashCode()
        return result
    }
}
