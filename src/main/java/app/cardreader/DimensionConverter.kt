/*
 * Converts dp and sp values to whole pixels using the current display density, rounding to the
 * nearest pixel by adding 0.5 before truncating.
 */
package app.cardreader

import android.content.Context

class DimensionConverter (private val context: Context) {
    fun dpToPxHorizontal(dp: Int): Int {
        val density = context.resources.displayMetrics.density
        // For example, 24 dp at density 2.75 gives 66.0 + 0.5 = 66.5, which truncates to 66. The
        // horizontal, vertical, margin and plain variants all compute the same way.
        return (dp * density + 0.5f).toInt()
    }

    fun dpToPxVertical(dp: Int): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    fun dpToPxMargin(dp: Int): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    fun dpToPx(dp: Int): Int{
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }
    fun toTextSize(sp: Int): Int = spToPx(sp)

    fun toPixels(dp: Int): Int = dpToPx(dp)

    fun spToPx(sp: Int): Int {
        // Font scale multiplies density. For example, 17 sp at density 3.0 with font scale 1.15
        // gives 58.65 + 0.5, which truncates to 59.
        val scaledDensity = context.resources.displayMetrics.density * context.resources.configuration.fontScale
        return (sp * scaledDensity + 0.5f).toInt()
    }
}
