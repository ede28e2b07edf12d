/*
 * Records which activity is currently resumed by listening to the application's activity lifecycle
 * callbacks. Nothing is tracked until register is called. The activity is held only weakly, so
 * tracking it does not keep it alive.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

 object ActivityTracker : Application.ActivityLifecycleCallbacks {

     /**
      * Null before any resume or after the tracked activity pauses; even when set, get() can
      * return null once the activity is collected.
      */
     var resumedActivity: WeakReference<Activity>? = null

     fun register(application: Application) {
         application.registerActivityLifecycleCallbacks(this)
     }
     override fun onActivityResumed(activity: Activity) {
         resumedActivity = WeakReference(activity)
     }

     override fun onActivityPaused(activity: Activity) {
         // Only the stored activity is cleared, so a pause from a different activity leaves the
         // current reference intact.
         if (resumedActivity?.get() == activity) {
             resumedActivity?.clear()
             resumedActivity = null
         }
     }

     // Unused overrides
     override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
     override fun onActivityStarted(activity: Activity) {}
     override fun onActivityStopped(activity: Activity) {}
     override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
     override fun onActivityDestroyed(activity: Activity) {}
 }
