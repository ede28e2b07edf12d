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
        viewModel.refreshStatus.value = result
        // The register token is overwritten before the success check, so any result without a
        // parsed response sets it to null.
        val data = result.data as RefreshTokenResponse?
        SdkConfig.registerToken = data?.data?.accessToken
        if (result is ResultSuccess) {
            val payload = (result.data as RefreshTokenResponse?)?.data

            // A new refresh is scheduled only on success; on failure no further refresh is
            // scheduled from here.
            viewModel.scheduleRefresh(payload?.accessTokenExpireAt?.toLong())
        }
    }
}
