/*
 * Fetches DimensionConverter on demand from the Koin scope of a stored ComponentCallbacks
 * component, and exposes this as a no-argument Kotlin function.
 */
package app.liveness;

import android.content.ComponentCallbacks;

import app.cardreader.DimensionConverter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

public final class ComponentKoinProvider implements Function0 {
    public final ComponentCallbacks callbacks;

    public ComponentKoinProvider(ComponentCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final Object invoke() {
        // The return type is Object because Function0 is used raw here, so callers must cast the
        // result to DimensionConverter themselves.
        return AndroidKoinScopeExtKt.getKoinScope(this.callbacks)
                .get(Reflection.getOrCreateKotlinClass(DimensionConverter.class), null, null);
    }
}
