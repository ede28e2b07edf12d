/*
 * Pairs a private key with a certificate chain.
 */
package app.nfc.passport

import java.security.PrivateKey
import java.security.cert.Certificate

class KeyChainEntry(
        val privateKey: PrivateKey,
        val chain: Array<Certificate>
)
