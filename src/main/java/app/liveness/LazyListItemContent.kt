/*
 * Renders the lazy-list row at a given index by passing that step from items to StepListItem.
 */
package app.liveness

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LazyListItemContent(private val items: List<Step>) {
    @Composable
    fun LazyItemScope.content(index: Int) {
        StepListItem(items[index])
    }
}
