// Stand-in for BlurView 3's BlurTarget (com.github.Dimezis:BlurView 3.x), which no registry here
// serves: the view whose drawing a BlurView blurs.
package eightbitlab.com.blurview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class BlurTarget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
