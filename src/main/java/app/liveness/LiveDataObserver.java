package app.liveness;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function1;

import rentabex.verify.sdk.ui.CameraXLiveActivity;

public abstract class LiveDataObserver {

    /**
     * Observation is tied to the activity's lifecycle, so the callback stops once the activity is
     * destroyed.
     */
    public static void observeLiveData(Function1 function1, MutableLiveData mutableLiveData, CameraXLiveActivity cameraXLiveActivity) {
        mutableLiveData.observe(cameraXLiveActivity, new FunctionObserver(function1));
    }
}
