/*
 * Records the state of five chip features, SAC, BAC, AA, EAC and CA, each UNKNOWN unless set, and
 * carries them across an Android Parcel. writeToParcel and the Parcel constructor must use one
 * field order and one encoding: for each field an int flag, 1 when set and 0 when null, followed
 * by the enum constant's name only when set. CREATOR hands reading to FeatureStatusCreator, which
 * calls the Parcel constructor.
 */
package app.nfc.passport

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class FeatureStatus(
        var hasSAC: FeatureState? =  FeatureState.UNKNOWN,
        var hasBAC: FeatureState? =  FeatureState.UNKNOWN,
        var hasAA: FeatureState? =  FeatureState.UNKNOWN,
        var hasEAC: FeatureState? =  FeatureState.UNKNOWN,
        var hasCA: FeatureState? =  FeatureState.UNKNOWN
) : Parcelable {
    constructor(`in`: Parcel) : this() {
        // valueOf throws IllegalArgumentException if the name read is not a FeatureState constant.
        hasSAC = if (`in`.readInt() == 1) FeatureState.valueOf(`in`.readString()!!) else null
        hasBAC = if (`in`.readInt() == 1) FeatureState.valueOf(`in`.readString()!!) else null
        hasAA = if (`in`.readInt() == 1) FeatureState.valueOf(`in`.readString()!!) else null
        hasEAC = if (`in`.readInt() == 1) FeatureState.valueOf(`in`.readString()!!) else null
        hasCA = if (`in`.readInt() == 1) FeatureState.valueOf(`in`.readString()!!) else null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Example: a null hasSAC writes only 0, while hasBAC set to UNKNOWN writes 1 and then
        // "UNKNOWN".
        dest.writeInt(if (hasSAC !== null) 1 else 0)
        hasSAC?.let { dest.writeString(it.name) }
        dest.writeInt(if (hasBAC !== null) 1 else 0)
        hasBAC?.let { dest.writeString(it.name) }
        dest.writeInt(if (hasAA !== null)  1 else 0)
        hasAA?.let { dest.writeString(it.name) }
        dest.writeInt(if (hasEAC !== null) 1 else 0)
        hasEAC?.let { dest.writeString(it.name) }
        dest.writeInt(if (hasCA !== null)  1 else 0)
        hasCA?.let { dest.writeString(it.name) }
    }

    override fun toString(): String {
        return "FeatureStatus(hasSAC=$hasSAC, hasBAC=$hasBAC, hasAA=$hasAA, hasEAC=$hasEAC, hasCA=$hasCA)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeatureStatus> = FeatureStatusCreator()
    }
}
