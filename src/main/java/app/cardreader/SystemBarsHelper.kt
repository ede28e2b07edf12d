package app.cardreader

import android.app.Activity
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/** Status bar colour and the insets of the SDK's edge-to-edge screens. */
object SystemBarsHelper {
    /** Colours the status bar and picks dark or light icons so they stay readable on it. */
    fun setStatusBarColor(activity: Activity, color: Int) {
        // This setter is deprecated on newer platform releases; the suppression keeps the call
        // without a warning.
        @Suppress("DEPRECATION")
        activity.window.statusBarColor = color
        // A luminance above 0.5 counts as light and gets dark icons. For example, white (1.0) gets
        // dark icons and black (0.0) gets light ones.
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            .isAppearanceLightStatusBars = ColorUtils.calculateLuminance(color) > 0.5
    }

    /** Keeps a view's content below the status bar and above the navigation bar. */
    fun applyWindowInsets(view: View) {
        // The padding is captured once, so each later inset dispatch adds the bars to the original
        // values instead of stacking on them.
        val top = view.paddingTop
        val bottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(top = top + bars.top, bottom = bottom + bars.bottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    fun applyEdgeToEdge(activity: ComponentActivity) {
        activity.enableEdgeToEdge()
    }
}
