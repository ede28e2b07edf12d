package app.liveness;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class StartScanningLambdas {
    /**
     * Keys must match the trace keys inside StartScanningBackIcon and StartButtonContent.
     */
    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(-614726185, false, StartScanningBackIcon.INSTANCE);
    public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(1021239525, false, StartButtonContent.instance);
}
