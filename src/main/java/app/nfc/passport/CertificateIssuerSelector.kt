/*
 * Selects only X.509 certificates whose issuer name equals their own subject name, that is,
 * self-issued ones; any other certificate type never matches.
 */
package app.nfc.passport

import java.security.cert.Certificate
import java.security.cert.X509CertSelector
import java.security.cert.X509Certificate

class CertificateIssuerSelector : X509CertSelector() {
    override fun match(cert: Certificate): Boolean {
        if (cert !is X509Certificate) {
            return false
        }
        val certIssuer = cert.issuerX500Principal
        val selectedIssuer = cert.subjectX500Principal
        // Two null principals also count as a match.
        return (certIssuer == null && selectedIssuer == null
                || selectedIssuer == certIssuer)
    }

    override fun clone(): Any {
        return this
    }
}
