package app.liveness

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** The two buttons of the decline dialog: confirm the decline (with the location), or go back and agree. */
internal object MalaDialogButtonContents {
    /**
     * Each lambda passes its ColumnScope receiver on to the text composable.
     */
    val locationButton: @Composable ColumnScope.() -> Unit = { ConfirmDeclineTextComposable(this) }
    val declineButton: @Composable ColumnScope.() -> Unit = { GoBackAgreeTextComposable(this) }
}
