package rentabex.verify.sdk.model

import com.google.gson.annotations.JsonAdapter

/**
 * Key-value pairs the host app attaches to authentication and to each submitted verification.
 */
@JsonAdapter(ExtraDataTypeAdapter::class)
class ExtraData(private val values: Map<String, String>) {
    fun toMap(): Map<String, Any?> = values

    /**
     * Equal by the pairs held, with hashCode kept in step with equals.
     */
    override fun equals(other: Any?) = other is ExtraData && other.values == values

    override fun hashCode() = values.hashCode()
}
