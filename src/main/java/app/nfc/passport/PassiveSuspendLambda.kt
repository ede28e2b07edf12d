/*
 * Does nothing when invoked, and the owner it stores is never read here.
 */
package app.nfc.passport

import app.nfc.callback.PassportMapper
import kotlinx.coroutines.CoroutineScope

class PassiveSuspendLambda(val owner: PassportMapper): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {}
}
