package rentabex.verify.sdk.ui.theme

import androidx.compose.ui.graphics.Color

data class AppTheme(
    val primaryColor: String,
    val secondaryColor: String,
    val backgroundColor: String,
    val headerColor: String
) {
    /**
     * An invalid or unparsable colour string yields black instead of throwing, so a bad theme
     * value never crashes drawing.
     */
    fun getPrimaryColorInt(): Int = try {
        android.graphics.Color.parseColor(primaryColor)
    } catch (e: Exception) {
        android.graphics.Color.BLACK
    }

    fun getSecondaryColorInt(): Int = try {
        android.graphics.Color.parseColor(secondaryColor)
    } catch (e: Exception) {
        android.graphics.Color.BLACK
    }

    fun getBackgroundColorInt(): Int = try {
        android.graphics.Color.parseColor(backgroundColor)
    } catch (e: Exception) {
        android.graphics.Color.BLACK
    }

    /**
     * Converts the packed ARGB int to a Compose colour, so a parse failure shows up here as opaque
     * black.
     */
    fun getBackgroundColor(): Color = Color(
        getBackgroundColorInt()
    )

    /**
     * Same black fallback as the other colours when the string cannot be parsed.
     */
    fun getHeaderColorInt(): Int = try {
        android.graphics.Color.parseColor(headerColor)
    } catch (e: Exception) {
        android.graphics.Color.BLACK
    }

    fun getPrimaryColor(): Color = Color(
        getPrimaryColorInt()
    )
    fun getSecondaryColor(): Color = Color(
        getSecondaryColorInt()
    )
    fun getHeaderColor(): Color = Color(
        getHeaderColorInt()
    )
}
