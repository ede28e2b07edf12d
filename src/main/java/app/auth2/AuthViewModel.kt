package app.auth2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.AuthRequest
import app.nfc.callback.VerificationRepository
import app.nfc.passport.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AuthViewModel(internal val authRepository: VerificationRepository) : ViewModel() {

    var refreshToken: String? = null  // Hold the latest refresh token in memory.

        /**
         * Schedules a refresh at the expiry time, given in epoch seconds.
         */
        fun scheduleRefresh(exp: Long?) {
            val now = System.currentTimeMillis() / 1000
            // Check for null expiry time and log it
            if (exp != null) {
                // Seconds left until expiry; exp 1700 against now 1640 waits 60 seconds.
                val lead = exp - now
                // Zero or negative lead means the token has already expired, so nothing is
                // scheduled.
                if (lead > 0) {
                    // Runs on the view model scope, so the pending wait is cancelled when the view
                    // model is cleared.
                    viewModelScope.launch(Dispatchers.IO, block = DelayedRefreshAction(lead, this))
                } else {
                    println("Token is either expired or too close to expiry for a refresh.")
                }
            } else {
                println("Access token expiry time is null.")
            }
        }

    private val _liveData = MutableLiveData<ApiResult?>()
    val liveData: MutableLiveData<ApiResult?> = _liveData

    val refreshStatus = MutableLiveData<Boolean>()

    /** Authenticates with the SDK key and secret; the result comes on [liveData]. */
    fun callApi(request: AuthRequest) {
        viewModelScope.launch { TokenSaveCoroutine(this@AuthViewModel, request).run() }
    }


}
