package app.liveness

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.cardreader.DimensionConverter
import rentabex.verify.sdk.ui.MainScreen
import kotlin.LazyThreadSafetyMode

/**
 * Composable body for one navigation destination, shaped as the function type the Compose runtime
 * calls with scope, back stack entry, composer and change flags.
 */
class AppNavigationRouteHost(
    private val screen: MainScreen,
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer?, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer?,
        changed: Int
    ) {
        // Trace events open and close only while a system trace is recording, so normal runs pay
        // just the check.
        if (isTraceInProgress()) {
            traceEventStart(
                -1877566415,
                changed,
                -1,
                "rentabex.verify.sdk.ui.MainScreen.AppNavigation.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:114)"
            )
        }
        // A new synchronized lazy is built on every call, so the provided object is looked up each
        // recomposition rather than held between them.
        val quickScanViewModelLazy = lazy(
            LazyThreadSafetyMode.SYNCHRONIZED,
            ComponentKoinProvider(screen)
        )
        val dimensionHelper: DimensionConverter = quickScanViewModelLazy.value
        // The trailing 0 passes no change flags, so the callee cannot skip on the caller's behalf.
        startScanning(navController, dimensionHelper, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
