// Stand-in for the maker's liveness cover view, which cannot be had here: the screen colour over the
// camera preview with an oval window where the face goes.
package rentabex.mv.liveness

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CoverViews @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var coverColor: Int = Color.WHITE
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    /** The oval the face must fit in, in this view's coordinates. */
    val window: RectF
        get() = RectF(width * 0.15f, height * 0.2f, width * 0.85f, height * 0.65f)

    override fun onDraw(canvas: Canvas) {
        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        path.addOval(window, Path.Direction.CW)
        paint.color = coverColor
        canvas.drawPath(path, paint)
    }
}
