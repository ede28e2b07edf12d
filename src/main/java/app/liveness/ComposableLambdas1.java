package app.liveness;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

/**
 * Pre-built composable lambdas used by the instruction screen.
 */
public abstract class ComposableLambdas1 {
    /**
     * The key passed here must stay equal to the key traced inside BackArrowIconLambda.
     */
    public static final ComposableLambda backArrowLambda =
            ComposableLambdaKt.composableLambdaInstance(-785369106, false, BackArrowIconLambda.INSTANCE);
    /**
     * Despite the name, this lambda renders NextButtonLabel, not a back arrow.
     */
    public static final ComposableLambda backArrowLambdaAlt =
            ComposableLambdaKt.composableLambdaInstance(332239330, false, NextButtonLabel.instance);
}
