/*
 * Holds four color strings and exposes each as an Android ARGB int and a Compose Color, parsing
 * the string again on every read, with black for any string that parseColor rejects. The getter
 * functions return the same ints under their own JVM names.
 */
package rentabex.verify.sdk.ui.theme

import androidx.compose.ui.graphics.Color

data class AppTheme(
    val primaryColorCode: String,
    val secondaryColorCode: String,
    val backgroundColorCode: String,
    val headerColorCode: String
) {
    /**
     * A custom getter runs on each access, so nothing is cached: "#FF0000" gives opaque red, while
     * "#GG0000" throws and yields BLACK.
     */
    val primaryColorInt: Int get() = try {
        android.graphics.Color.parseColor(primaryColorCode)
    } catch (e: Exception) {
        android.graphics.Color.BLACK
    }

    val secondaryColorInt: Int get() = try {
        android.graphics.Color.parseColor(secondaryColorCode)
    } catch (e: Exception) {
        android.graphics.Color.BLACK
    }

    val backgroundColorInt: Int get() = try {
        android.graphics.Color.parseColor(backgroundColorCode)
    } catch (e: Exception) {
        android.graphics.Color.BLACK
    }

    /**
     * Converts the parsed ARGB int, so an invalid code also shows as opaque black in Compose.
     */
    val backgroundColor: Color get() = Color(
        backgroundColorInt
    )

    val headerColorInt: Int get() = try {
        android.graphics.Color.parseColor(headerColorCode)
    } catch (e: Exception) {
        android.graphics.Color.BLACK
    }

    val primaryColor: Color get() = Color(
        primaryColorInt
    )
    val secondaryColor: Color get() = Color(
        secondaryColorInt
    )
    val headerColor: Color get() = Color(
        headerColorInt
    )

    // The accessor forms some screens call.
    @JvmName("primaryColorIntValue")
    fun getPrimaryColorInt(): Int = primaryColorInt

    @JvmName("secondaryColorIntValue")
    fun getSecondaryColorInt(): Int = secondaryColorInt

    @JvmName("backgroundColorIntValue")
    fun getBackgroundColorInt(): Int = backgroundColorInt

    @JvmName("headerColorIntValue")
    fun getHeaderColorInt(): Int = headerColorInt
}
