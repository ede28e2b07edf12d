/*
 * Subscribes a Kotlin callback to LiveData, with the activity as the lifecycle owner.
 */
package app.liveness;

import androidx.lifecycle.LiveData;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import rentabex.verify.sdk.ui.CameraXLiveActivity;

public abstract class LiveDataObserver {

    public static <T> void observeLiveData(Function1<? super T, Unit> onChanged, LiveData<T> liveData, CameraXLiveActivity activity) {
        // The method reference adapts Function1 to LiveData's Observer and discards the Unit
        // result.
        liveData.observe(activity, onChanged::invoke);
    }
}
