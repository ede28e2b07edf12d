package app.auth2

import app.auth.RefreshTokenRequest
import rentabex.verify.sdk.model.RefreshTokenResponse
import rentabex.verify.sdk.utils.SdkConfig
import app.nfc.passport.ResultSuccess

class RefreshTokenCoroutine(
    private val viewModel: AuthViewModel,
    private val request: RefreshTokenRequest
) {
    suspend fun run() {
        val result = viewModel.authRepository.refreshToken(request)
        viewModel.refreshStatus.value = result is ResultSuccess
        // The register token is replaced only by a successful refresh that carries one, so a failed
        // refresh keeps the token that later calls use.
        if (result is ResultSuccess) {
            val payload = (result.data as RefreshTokenResponse?)?.data
            payload?.accessToken?.let { SdkConfig.registerToken = it }

            // A new refresh is scheduled only on success; on failure no further refresh is
            // scheduled from here.
            viewModel.scheduleRefresh(payload?.accessTokenExpireAt?.toLong())
        }
    }
}
