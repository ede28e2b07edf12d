/*
 * Holds the outcome of a passport read, either a Passport or the exception the card service
 * raised, both nullable, with equality and hashing over both fields.
 */
package app.nfc.passport

import rentabex.verify.sdk.model.Passport

class PassportResult(val passport: Passport?,
                     val cardServiceException: Exception?) {
    override fun toString(): String {
        return "PassportDTO(passport=$passport, cardServiceException=$cardServiceException)"
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on null gives 0, so a missing field still hashes.
        var result = passport.hashCode()
        result = 31 * result + cardServiceException.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) {
            return true
        }

        if(other !is PassportResult) {
            return false
        }

        if(other.passport != passport) {
            return false
        }

        if(other.cardServiceException != cardServiceException) {
            return false
        }

        return true
    }

}
