/*
 * Reacts to the card-flip GIF load. On success it shows the turn-document prompt, limits the GIF
 * to a single play and registers an AnimationEndListener for its end; on failure it does nothing
 * of its own.
 */
package app.cardreader

import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import rentabex.verify.sdkNew.R

class GifLoadListener(private val owner: CameraXScanController) : RequestListener<GifDrawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>, isFirstResource: Boolean): Boolean {
        // Returning false lets Glide go on with its normal failure handling for the target.
        return false
    }

    override fun onResourceReady(resource: GifDrawable, model: Any, target: Target<GifDrawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        val gifDrawable = resource
        owner.binding.statusText.visibility = View.VISIBLE
        owner.binding.statusText.text = owner.activity.getString(R.string.turn_document)
        
        // Play the GIF only once
        owner.logger.debug("resource ready to load")
        // With one loop the animation ends after a single pass, so the registered callback's end
        // event fires once rather than never.
        gifDrawable.setLoopCount(1)
        gifDrawable.registerAnimationCallback(AnimationEndListener(owner))
        // Returning false lets Glide still set the GIF into the target view, which starts it
        // playing.
        return false
    }

}
