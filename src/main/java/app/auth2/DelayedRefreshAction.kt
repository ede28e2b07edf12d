package app.auth2

import androidx.lifecycle.viewModelScope
import app.auth.RefreshTokenRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Waits, then starts a refresh on the view model scope with whatever refresh token is current at
 * that moment, not the one known when scheduled.
 */
class DelayedRefreshAction(
    private val delaySeconds: Long,
    private val viewModel: AuthViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Delay the coroutine for the specified duration
        delay(1000.times(delaySeconds))
        // After the delay, check the current state of `refreshToken` in the ViewModel
        val refreshToken = viewModel.refreshToken
        // A token cleared during the wait means no refresh is launched.
        if (refreshToken != null) {
            val request = RefreshTokenRequest(refreshToken)
            // Launch the refresh on the ViewModel scope
            viewModel.viewModelScope.launch { RefreshTokenCoroutine(viewModel, request).run() }
        }
    }
}
