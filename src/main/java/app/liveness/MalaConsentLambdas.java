package app.liveness;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class MalaConsentLambdas {
    /**
     * Each key must equal the traceEventStart key inside the matching lambda class; keep the pairs
     * together when editing.
     */
    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(885649679, false, MalaConsentBackIcon.INSTANCE);
    public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(548962661, false, ConsentAgreeText.INSTANCE);
    public static final ComposableLambda lambda3 = ComposableLambdaKt.composableLambdaInstance(19735246, false, DeclineTextComposable.INSTANCE);
    public static final ComposableLambda lambda4 = ComposableLambdaKt.composableLambdaInstance(-1906458604, false, ConfirmDeclineTextComposable.INSTANCE);
    public static final ComposableLambda lambda5 = ComposableLambdaKt.composableLambdaInstance(-2050229173, false, GoBackAgreeTextComposable.INSTANCE);
}
