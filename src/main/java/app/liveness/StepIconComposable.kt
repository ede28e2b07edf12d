/*
 * Draws the step's image resource filling the space a Column gives it, inset by the card's
 * internal padding; ContentScale.Fit keeps the whole image visible at its own aspect ratio. The
 * ColumnScope receiver means it can only be called inside Column content.
 */
package app.liveness

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource

import rentabex.verify.sdkNew.R

@Composable
fun ColumnScope.StepIconComposable(step: Step) {
    Image(
        painter = painterResource(step.imageRes),
        contentDescription = "Step icon",
        modifier = Modifier
            .fillMaxSize()
            .padding(dimensionResource(R.dimen.card_internal_padding)),
        contentScale = ContentScale.Fit
    )
}
