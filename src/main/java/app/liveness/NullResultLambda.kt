/*
 * A one-argument function object that ignores its input and always returns null.
 */
package app.liveness

internal object NullResultLambda : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
