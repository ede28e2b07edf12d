/*
 * Carries device, app, location and timestamp metadata as one Gson-mapped record, where each
 * SerializedName ties a Kotlin property to its snake_case JSON key.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Only the IP addresses and the last three fields may be null, and only gender, malaaConsentGiven
 * and extraData have defaults, so callers may leave those three out of the constructor.
 */
data class MetaDataModel(
    @SerializedName("timestamp")
    val timestamp: String,
    @SerializedName("location")
    val location: Location,
    @SerializedName("device_ipv4")
    val deviceIp4: String?,
    @SerializedName("device_ipv6")
    val deviceIp6: String?,
    @SerializedName("system_name")
    val systemName: String,
    @SerializedName("system_version")
    val systemVersion: String,
    @SerializedName("app_version")
    val appVersion: String,
    @SerializedName("device_identifier")
    val deviceIdentifier: String,
    @SerializedName("device_type")
    val deviceType: String,
    @SerializedName("gender")
    val gender: String? = null,
    @SerializedName("malaa_consent_given")
    val malaaConsentGiven: Boolean? = null,
    @SerializedName("extra_data")
    val extraData: ExtraData? = null,
)
