/*
 * Holds the result of each passport check as a nullable VerificationLevel with an optional reason
 * string. It also holds the BAC keys tried, hash results keyed by int, the certificate chain, and
 * the EAC terminal and chip authentication results. writeToParcel writes every field in a fixed
 * order, each behind an int flag that is 1 when present and 0 when null. The Parcel constructor
 * reads the fields back in that same order.
 */
package app.nfc.passport

import android.os.Parcel
import android.os.Parcelable
import java.security.cert.Certificate
import java.util.TreeMap
import org.jmrtd.BACKey
import org.jmrtd.protocol.EACCAResult
import org.jmrtd.protocol.EACTAResult

class VerificationStatus() : Parcelable {
    /**
     * A new instance starts with six levels at UNKNOWN and with sac and ca at null. The Parcel
     * constructor overwrites every field, so these defaults never survive a round trip.
     */
    var aa: VerificationLevel? = VerificationLevel.UNKNOWN
    var bac: VerificationLevel? = VerificationLevel.UNKNOWN
    var sac: VerificationLevel? = null
    var cs: VerificationLevel? = VerificationLevel.UNKNOWN
    var ht: VerificationLevel? = VerificationLevel.UNKNOWN
    var ds: VerificationLevel? = VerificationLevel.UNKNOWN
    var eac: VerificationLevel? = VerificationLevel.UNKNOWN
    var ca: VerificationLevel? = null
    var aaReason: String? = null
    var bacReason: String? = null
    var sacReason: String? = null
    var csReason: String? = null
    var htReason: String? = null
    var dsReason: String? = null
    var eacReason: String? = null
    var caReason: String? = null
    var triedBACEntries: List<BACKey>? = null
    var hashResults: MutableMap<Int, HashResult>? = null
    var certificateChain: List<Certificate>? = null
    var eacResult: EACTAResult? = null
    var caResult: EACCAResult? = null

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on only one side makes every later read take the wrong data.
     */
    constructor(parcel: Parcel) : this() {
        // A flag of 1 is followed by the enum name. valueOf throws IllegalArgumentException if
        // that name is not a VerificationLevel constant, so renaming a constant breaks reading
        // parcels written earlier.
        aa = if (parcel.readInt() == 1) VerificationLevel.valueOf(parcel.readString()!!) else null
        bac = if (parcel.readInt() == 1) VerificationLevel.valueOf(parcel.readString()!!) else null
        sac = if (parcel.readInt() == 1) VerificationLevel.valueOf(parcel.readString()!!) else null
        cs = if (parcel.readInt() == 1) VerificationLevel.valueOf(parcel.readString()!!) else null
        ht = if (parcel.readInt() == 1) VerificationLevel.valueOf(parcel.readString()!!) else null
        ds = if (parcel.readInt() == 1) VerificationLevel.valueOf(parcel.readString()!!) else null
        eac = if (parcel.readInt() == 1) VerificationLevel.valueOf(parcel.readString()!!) else null
        ca = if (parcel.readInt() == 1) VerificationLevel.valueOf(parcel.readString()!!) else null
        aaReason = if (parcel.readInt() == 1) parcel.readString() else null
        bacReason = if (parcel.readInt() == 1) parcel.readString() else null
        sacReason = if (parcel.readInt() == 1) parcel.readString() else null
        csReason = if (parcel.readInt() == 1) parcel.readString() else null
        htReason = if (parcel.readInt() == 1) parcel.readString() else null
        dsReason = if (parcel.readInt() == 1) parcel.readString() else null
        eacReason = if (parcel.readInt() == 1) parcel.readString() else null
        caReason = if (parcel.readInt() == 1) parcel.readString() else null
        // readList fills the fresh list in place, resolving classes through BACKey's class loader.
        triedBACEntries = if (parcel.readInt() == 1) arrayListOf<BACKey>().apply { parcel.readList(this, BACKey::class.java.classLoader) } else null
        // The map is rebuilt as a TreeMap, so its entries come back sorted by key, whatever map
        // type was written.
        hashResults = if (parcel.readInt() == 1) {
            TreeMap<Int, HashResult>().apply {
                // The count read first bounds the loop, and each entry is an int key followed by a
                // serialized HashResult. A count of 0 gives an empty map, not null.
                repeat(parcel.readInt()) {
                    put(parcel.readInt(), parcel.readSerializable() as HashResult)
                }
            }
        } else {
            null
        }
        certificateChain = if (parcel.readInt() == 1) arrayListOf<Certificate>().apply { parcel.readList(this, Certificate::class.java.classLoader) } else null
        // The cast throws ClassCastException if the serialized object is not an EACTAResult.
        eacResult = if (parcel.readInt() == 1) parcel.readSerializable() as EACTAResult else null
        caResult = if (parcel.readInt() == 1) parcel.readSerializable() as EACCAResult else null
    }

    /**
     * Writes a 1 or 0 presence flag for each field and writes only present values after it, so a
     * null field costs a single int.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (aa != null) 1 else 0)
        aa?.let { parcel.writeString(it.name) }
        parcel.writeInt(if (bac != null) 1 else 0)
        bac?.let { parcel.writeString(it.name) }
        parcel.writeInt(if (sac != null) 1 else 0)
        sac?.let { parcel.writeString(it.name) }
        parcel.writeInt(if (cs != null) 1 else 0)
        cs?.let { parcel.writeString(it.name) }
        parcel.writeInt(if (ht != null) 1 else 0)
        ht?.let { parcel.writeString(it.name) }
        parcel.writeInt(if (ds != null) 1 else 0)
        ds?.let { parcel.writeString(it.name) }
        parcel.writeInt(if (eac != null) 1 else 0)
        eac?.let { parcel.writeString(it.name) }
        parcel.writeInt(if (ca != null) 1 else 0)
        ca?.let { parcel.writeString(it.name) }
        parcel.writeInt(if (aaReason != null) 1 else 0)
        aaReason?.let { parcel.writeString(it) }
        parcel.writeInt(if (bacReason != null) 1 else 0)
        bacReason?.let { parcel.writeString(it) }
        parcel.writeInt(if (sacReason != null) 1 else 0)
        sacReason?.let { parcel.writeString(it) }
        parcel.writeInt(if (csReason != null) 1 else 0)
        csReason?.let { parcel.writeString(it) }
        parcel.writeInt(if (htReason != null) 1 else 0)
        htReason?.let { parcel.writeString(it) }
        parcel.writeInt(if (dsReason != null) 1 else 0)
        dsReason?.let { parcel.writeString(it) }
        parcel.writeInt(if (eacReason != null) 1 else 0)
        eacReason?.let { parcel.writeString(it) }
        parcel.writeInt(if (caReason != null) 1 else 0)
        caReason?.let { parcel.writeString(it) }
        parcel.writeInt(if (triedBACEntries != null) 1 else 0)
        triedBACEntries?.let(parcel::writeList)
        parcel.writeInt(if (hashResults != null) 1 else 0)
        // Writes the size, then the key and value of each entry. For example, the map {1=a, 5=b}
        // becomes 2, 1, a, 5, b after the flag 1.
        hashResults?.let {
            parcel.writeInt(it.size)
            for ((key, value) in it) {
                parcel.writeInt(key)
                parcel.writeSerializable(value)
            }
        }
        parcel.writeInt(if (certificateChain != null) 1 else 0)
        certificateChain?.let(parcel::writeList)
        parcel.writeInt(if (eacResult != null) 1 else 0)
        eacResult?.let(parcel::writeSerializable)
        parcel.writeInt(if (caResult != null) 1 else 0)
        caResult?.let(parcel::writeSerializable)
    }

    /**
     * Returns 0, meaning no field needs special handling such as a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "VerificationStatus(aa=$aa, bac=$bac, sac=$sac, cs=$cs, ht=$ht, ds=$ds, eac=$eac, " +
            "ca=$ca, aaReason=$aaReason, bacReason=$bacReason, sacReason=$sacReason, csReason=$csReason, " +
            "htReason=$htReason, dsReason=$dsReason, eacReason=$eacReason, caReason=$caReason, " +
            "triedBACEntries=$triedBACEntries, hashResults=$hashResults, " +
            "certificateChain=$certificateChain, eacResult=$eacResult, caResult=$caResult)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<*> = VerificationStatusCreator()
    }
}
