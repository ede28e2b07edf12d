package rentabex.verify.sdk.ui.theme

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import app.fonts.FontLoader
import app.fonts.SdkFontWeight
import rentabex.verify.sdkNew.R

class AppTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    init {
        // Check the current typeface style and load the appropriate font
        val typefaceStyle = when (typeface?.style) {
            // Maps the platform style to a font weight; an italic style is shown with the medium
            // weight, not a slanted face.
            Typeface.BOLD -> SdkFontWeight.BOLD
            Typeface.NORMAL -> SdkFontWeight.REGULAR
            Typeface.ITALIC -> SdkFontWeight.MEDIUM
            else -> SdkFontWeight.REGULAR  // Fallback to REGULAR
        }

        // Runs once at construction, replacing whatever typeface the attributes set; any loader
        // failure falls back to the bundled regular font.
        try {
            // Using loadFont function from FontLoader to load the typeface
            typeface = FontLoader.loadFont(this.context, typefaceStyle)
        } catch (e: Exception) {
            e.printStackTrace()
            
            // Fallback to the default font if there is any issue
            typeface = ResourcesCompat.getFont(this.context, R.font.regular)
        }
    }
}
