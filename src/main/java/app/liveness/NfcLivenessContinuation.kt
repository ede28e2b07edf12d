package app.liveness

import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class NfcLivenessContinuation(private val activity: SkipNfcLiveNessActivity) {
    var result: Any? = null
    var label: Int = 0
    
    fun invokeSuspend(result: Any?): Any {
        this.result = result
        // Sets the sign bit of label before handing this object back to processImagesAsync.
        this.label = this.label or Int.MIN_VALUE
        return activity.processImagesAsync(this)
    }
}
