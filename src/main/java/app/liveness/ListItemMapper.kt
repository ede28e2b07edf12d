/*
 * Maps a list index to a value by applying mapper to that element.
 */
package app.liveness

internal class ListItemMapper<T, R>(private val mapper: Function1<T, R>, private val items: List<T>) : Function1<Int, R> {
    override fun invoke(index: Int): R = mapper(items[index])
}
