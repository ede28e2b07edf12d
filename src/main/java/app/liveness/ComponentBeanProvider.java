/*
 * Resolves DocumentVerifyViewModel from the Koin scope of any Android ComponentCallbacks holder
 * each time it is invoked.
 */
package app.liveness;

import android.content.ComponentCallbacks;

import app.auth2.DocumentVerifyViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

public final class ComponentBeanProvider implements Function0 {
    public final ComponentCallbacks callbacks;

    public ComponentBeanProvider(ComponentCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final Object invoke() {
        // The field is typed only as ComponentCallbacks, so the scope comes from whatever
        // component was passed in, and the lookup uses no qualifier and no parameters.
        return AndroidKoinScopeExtKt.getKoinScope(this.callbacks)
                .get(Reflection.getOrCreateKotlinClass(DocumentVerifyViewModel.class), null, null);
    }
}
