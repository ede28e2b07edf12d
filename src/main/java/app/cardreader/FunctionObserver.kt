/*
 * Adapts a lambda into a LiveData Observer that forwards each changed value to it.
 */
package app.cardreader

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver<T>(private val function:(T?) -> Unit):
    Observer<T>, FunctionAdapter {
    override fun onChanged(value: T) {
        return function(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Equality compares the wrapped functions through FunctionAdapter, so two wrappers of one
     * lambda instance count as the same observer. hashCode uses the function to stay consistent
     * with this.
     */
    override fun equals(other: Any?):Boolean{
        if (other !is Observer<*>) {
            return false
        }

        if (other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }

        return false
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
