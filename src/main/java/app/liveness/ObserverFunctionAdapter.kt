/*
 * Wraps a function as a LiveData Observer with equals and hashCode delegated to that function, so
 * two wrappers of one function count as the same observer.
 */
package app.liveness

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

// --- Java Observer Adapter ---

class ObserverFunctionAdapter(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) = function(value)
    override fun getFunctionDelegate(): Function<*> = function
    override fun equals(other: Any?): Boolean =
        other is Observer<*> &&
                other is FunctionAdapter &&
                function == other.functionDelegate

    override fun hashCode(): Int = function.hashCode()
}
