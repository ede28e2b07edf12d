package app.liveness

import kotlin.coroutines.Continuation
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class ActivityContinuation(
    private val activityContext: SkipNfcLiveNessActivity,
    continuation: Continuation<Any?>
) :
    Continuation<Any?> by continuation {
    private var result: Any? = null
    private var label: Int = 0
    fun invokeSuspend(`$result`: Any?): Any? {
        result = `$result`
        // The sign bit marks the continuation as resumed
        label = label or Int.MIN_VALUE
        return  activityContext.loadLivenessImages(this)
    }
}
