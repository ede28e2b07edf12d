/*
 * Wraps a function as a LiveData observer of ApiResult values, passing each change straight to it.
 */
package app.auth2

import androidx.lifecycle.Observer
import app.nfc.passport.ApiResult
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(private val function: (ApiResult?) -> Unit) : Observer<ApiResult?>, FunctionAdapter {
    override fun onChanged(value: ApiResult?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Equality and hashCode both go by the wrapped function, so two wrappers of one lambda count
     * as the same observer.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
