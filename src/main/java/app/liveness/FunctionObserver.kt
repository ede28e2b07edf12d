/*
 * Adapts a one-argument function into a LiveData Observer whose onChanged passes each value to
 * that function.
 */
package app.liveness

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(private val function: Function1<Any?, Unit>) :
    Observer<Any?>, FunctionAdapter {

        override fun onChanged(value: Any?) {
            function(value)
        }

        override fun getFunctionDelegate(): Function<*> = function

        /**
         * Two observers are equal only when both are FunctionAdapters with equal function
         * delegates, so one function wrapped twice still matches; hashCode also uses the delegate.
         */
        override fun equals(other: Any?): Boolean {
            if (other is Observer<*>) {
                if (other is FunctionAdapter) {
                    return this.functionDelegate == other.functionDelegate
                }
                return false
            }
            return false
        }

        override fun hashCode(): Int {
            return this.functionDelegate.hashCode()
        }
    }
