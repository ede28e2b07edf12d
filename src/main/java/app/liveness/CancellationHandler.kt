/*
 * Acts as the cancellation callback for an upload wait and ignores the cancellation cause. It
 * launches RemoveObserverCoroutine for the given activity and observer.
 */
package app.liveness

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

 class CancellationHandler(
     private val activity: SkipNfcLiveNessActivity,
     private val resultObserver: ResultObserver
 ) : (Throwable?) -> Unit {
     override fun invoke(throwable: Throwable?) {
         // Cancellation handlers run on whichever thread cancels, so the work is moved to
         // Dispatchers.Main.
         CoroutineScope(Dispatchers.Main).launch {
             RemoveObserverCoroutine(activity, resultObserver).run()
         }
     }
 }
