/*
 * Describes a named color theme whose primary, secondary and background color codes Gson reads as
 * strings from snake_case JSON keys.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class ColorTheme(
    @SerializedName("name")
    val name : String,
    @SerializedName("primary_color_code")
    val primaryColorCode : String,
    @SerializedName("secondary_color_code")
    val secondaryColorCode : String,
    @SerializedName("background_color_code")
    val backgroundColorCode : String
)
