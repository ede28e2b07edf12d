/*
 * Forwards the end of an animated vector drawable's animation to the scan controller's
 * onAnimationEnd.
 */
package app.cardreader

import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.Animatable2Compat

class AnimationEndListener(
    private val controller: CameraXScanController
) : Animatable2Compat.AnimationCallback() {
    public override fun onAnimationEnd(drawable: Drawable) {
        controller.onAnimationEnd()
    }
}
