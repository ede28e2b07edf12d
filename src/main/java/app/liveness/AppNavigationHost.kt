/*
 * Supplies the content for one navigation destination as a composable function object. When
 * invoked, it builds a lazy from ComponentBeanProvider(screen) and reads it as a
 * DocumentVerifyViewModel. It then shows MalaConsentScreen with that view model and the stored
 * navigation controller, wrapped in trace events while tracing is active.
 */
package app.liveness

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.auth2.DocumentVerifyViewModel
import rentabex.verify.sdk.ui.MainScreen
import kotlin.LazyThreadSafetyMode

class AppNavigationHost(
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
                -1708422640,
                0,
                -1,
                "rentabex.verify.sdk.ui.MainScreen.AppNavigation.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:118)"
            )
        }
        // The lazy is local to this call, so its initializer runs on the first read just below,
        // once in every invocation; SYNCHRONIZED mode locks that first read.
        val documentVerifyViewModelLazy = lazy(
            LazyThreadSafetyMode.SYNCHRONIZED,
            ComponentBeanProvider(screen)
        )
        // The cast throws ClassCastException if the provider yields anything other than a
        // DocumentVerifyViewModel, before the consent screen is composed.
        val documentVerifyViewModel: DocumentVerifyViewModel = documentVerifyViewModelLazy.value as DocumentVerifyViewModel
        MalaConsentScreen(navController, documentVerifyViewModel)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
