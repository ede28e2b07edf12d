package app.cardreader

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.SurfaceHolder
import androidx.core.content.ContextCompat
import app.databinding.ScanScreenBinding
import rentabex.verify.sdkNew.R

/**
 * Paints the scan overlay: the overlay colour over the preview with a clear window where the document
 * goes, the same band CameraXScanController.computeCropRegion cuts from each frame (centred at
 * height / documentScale, a quarter of the crop size above and below).
 */
internal class OverlayDrawer(
    private val activity: Activity,
    private val holder: SurfaceHolder,
    private val binding: ScanScreenBinding,
    private val documentScale: Double
) {
    fun draw() {
        // Null when the surface is not ready, and then nothing is drawn.
        val canvas = holder.lockCanvas() ?: return
        try {
            val width = canvas.width
            val height = canvas.height
            // Cleared first because the surface keeps the last frame drawn.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            canvas.drawColor(ContextCompat.getColor(activity, R.color.overlay_color))
            // 94% of the shorter side. On 1080x1920, cropSize is 1015 and left is 32.5. With
            // documentScale 2.0, centerY is 960 and the window runs from 707 to 1213.
            val cropSize = minOf(width, height) * 94 / 100
            val centerY = height / documentScale
            val clear = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
            val left = (width - cropSize) / 2f
            canvas.drawRect(left, (centerY - cropSize / 4).toFloat(), left + cropSize, (centerY + cropSize / 4).toFloat(), clear)
        } finally {
            // In finally, so an exception never leaves the surface locked.
            holder.unlockCanvasAndPost(canvas)
        }
    }
}
