/*
 * Rebuilds a VerificationStatus through its Parcel constructor, and gives the Parcelable framework
 * null-filled arrays of the requested size.
 */
package app.nfc.passport

import android.os.Parcel
import android.os.Parcelable

class VerificationStatusCreator : Parcelable.Creator<VerificationStatus> {
    override fun createFromParcel(pc: Parcel): VerificationStatus {
        return VerificationStatus(pc)
    }

    override fun newArray(size: Int): Array<VerificationStatus?> {
        return arrayOfNulls(size)
    }
}
