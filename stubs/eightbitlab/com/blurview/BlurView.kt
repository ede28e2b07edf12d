// Stand-in for BlurView 3's BlurView (com.github.Dimezis:BlurView 3.x), which no registry here serves:
// it draws its BlurTarget's content blurred, by scaling it down and up again.
package eightbitlab.com.blurview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.graphics.scale

class BlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var target: BlurTarget? = null
    private var radius = 16f

    init {
        setWillNotDraw(false)
    }

    fun setupWith(target: BlurTarget): BlurView = apply { this.target = target }

    fun setBlurRadius(radius: Float): BlurView = apply { this.radius = radius.coerceAtLeast(1f) }

    override fun onDraw(canvas: Canvas) {
        val source = target ?: return
        if (source.width == 0 || source.height == 0 || width == 0 || height == 0) return
        val frame = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        source.draw(Canvas(frame))
        // This pixelates by scaling rather than blurring as the library does.
        val factor = radius.toInt().coerceAtLeast(1)
        val small = frame.scale((source.width / factor).coerceAtLeast(1), (source.height / factor).coerceAtLeast(1))
        canvas.drawBitmap(small.scale(width, height), 0f, 0f, null)
    }
}
