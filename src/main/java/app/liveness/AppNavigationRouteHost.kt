/*
 * Supplies the content for another navigation destination as a composable function object. When
 * invoked, it builds a lazy from ComponentKoinProvider(screen) and reads it as a
 * DimensionConverter. It then passes that value and the navigation controller to
 * ScanningScreens.startScanning, wrapped in trace events while tracing is active.
 */
package app.liveness

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.cardreader.DimensionConverter
import rentabex.verify.sdk.ui.MainScreen
import kotlin.LazyThreadSafetyMode

class AppNavigationRouteHost(
    private val screen: MainScreen,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The start event is recorded only while a trace is running, and the matching end call
        // below is guarded by the same check.
        if (isTraceInProgress()) {
            traceEventStart(
                -1877566415,
                0,
                -1,
                "rentabex.verify.sdk.ui.MainScreen.AppNavigation.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:114)"
            )
        }
        // The lazy is created anew in each invocation, so its initializer runs once per call when
        // value is read below; SYNCHRONIZED mode locks that read.
        val quickScanViewModelLazy = lazy(
            LazyThreadSafetyMode.SYNCHRONIZED,
            ComponentKoinProvider(screen)
        )
        // The cast throws ClassCastException if the provider returns something that is not a
        // DimensionConverter, and scanning is not started.
        val dimensionHelper: DimensionConverter = quickScanViewModelLazy.value as DimensionConverter
        ScanningScreens.startScanning(navController, dimensionHelper)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
