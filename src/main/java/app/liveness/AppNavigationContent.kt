/*
 * Composable function object that ignores its animation scope and back-stack entry and always
 * renders InstructionScreen with the held NavHostController, which matches the content signature
 * of a Compose navigation destination.
 */
package app.liveness

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class AppNavigationContent(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        InstructionScreen(navController)
    }

}
