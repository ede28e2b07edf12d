/*
 * Runs as a coroutine body for one PassportResult: with no cardServiceException it publishes the
 * passport through the owner, otherwise it posts to errorMessage unless the exception is a card
 * service one.
 */
package app.nfc.passport

import app.nfc.callback.PassportMapper
import kotlinx.coroutines.CoroutineScope
import net.sf.scuba.smartcards.CardServiceException
import org.jmrtd.CardServiceProtocolException

class ErrorSuspendLambda(val result: PassportResult, val owner: PassportMapper): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        result.cardServiceException?.let { e ->
            if (e is CardServiceProtocolException || e is CardServiceException) {
                // card service errors post no message
            } else {
                owner.viewModel.homeViewModel.errorMessage.postValue("")
            }
        } ?: run {
            owner.publishPassport(result.passport)
        }
    }
}
