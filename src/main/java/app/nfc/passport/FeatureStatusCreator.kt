/*
 * Rebuilds a FeatureStatus through its Parcel constructor, and gives the Parcelable framework
 * null-filled arrays of the requested size.
 */
package app.nfc.passport

import android.os.Parcel
import android.os.Parcelable

class FeatureStatusCreator : Parcelable.Creator<FeatureStatus> {
    override fun createFromParcel(pc: Parcel): FeatureStatus {
        return FeatureStatus(pc)
    }

    override fun newArray(size: Int): Array<FeatureStatus?> {
        return arrayOfNulls(size)
    }
}
