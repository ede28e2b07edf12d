package app.liveness

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.auth2.DocumentVerifyViewModel
import rentabex.verify.sdk.ui.MainScreen
import kotlin.LazyThreadSafetyMode

/**
 * Composable body for the consent destination, giving the consent screen the controller and a view
 * model it looks up.
 */
class AppNavigationHost(
    private val screen: MainScreen,
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer?, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer?,
        changed: Int
    ) {
        if (isTraceInProgress()) {
            traceEventStart(
                -1708422640,
                changed,
                -1,
                "rentabex.verify.sdk.ui.MainScreen.AppNavigation.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:118)"
            )
        }
        // The synchronized lazy is rebuilt on each invocation and read right away, so it only
        // wraps a single lookup per recomposition.
        val documentVerifyViewModelLazy = lazy(
            LazyThreadSafetyMode.SYNCHRONIZED,
            ComponentBeanProvider(screen)
        )
        val documentVerifyViewModel: DocumentVerifyViewModel = documentVerifyViewModelLazy.value
        // The 0 passes no change flags to the consent screen, so it recomposes in full whenever
        // this body runs.
        malaConsentScreen(navController, documentVerifyViewModel, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
