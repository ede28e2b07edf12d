/*
 * Runs one authentication call and publishes its result to the view model's liveData; only on
 * success does it store the refresh token, set the SDK register token and schedule a refresh from
 * the expiry.
 */
package app.auth2

import app.auth.AuthRequest
import rentabex.verify.sdk.model.AuthResponse
import rentabex.verify.sdk.utils.SdkConfig
import app.nfc.passport.ResultSuccess

class TokenSaveCoroutine(
    private val viewModel: AuthViewModel,
    private val request: AuthRequest
) {
    suspend fun run() {
        val result = viewModel.authRepository.authenticate(request)
        viewModel.liveData.value = result
        if (result is ResultSuccess) {
            val data = result.data as AuthResponse?
            viewModel.refreshToken = data?.data?.refreshToken
            SdkConfig.registerToken = data?.data?.accessToken
            viewModel.scheduleRefresh(data?.data?.accessTokenExpireAt?.toLong())
        }


    }
}
