/*
 * Spins a rotation value endlessly.
 */
package app.liveness

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween

class RotationAnimationLoop(
    private val rotation: Animatable<Float, AnimationVector1D>
) {

    /**
     * run suspends for as long as the animation lasts, which is forever, so it only finishes when
     * its coroutine is cancelled. Each cycle goes linearly from the starting value to 360 in one
     * second; with Restart, starting at 0 gives 0 to 360, then a jump back to 0.
     */
    suspend fun run() {
        rotation.animateTo(
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            )
        )
    }
}
