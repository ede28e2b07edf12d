/*
 * Holds a step's title, drawable resource id and description, with equality based on all three
 * fields.
 */
package app.liveness

import androidx.annotation.DrawableRes

class Step(val title: String, @DrawableRes val imageRes: Int, val description: String) {

    override fun toString(): String =
        "Step(title=$title, description=$description, imageRes=$imageRes)"

    /**
     * Multiplies by 31 between adding the field hashes, so steps that equals treats as equal
     * always get the same hash.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = result * 31 + description.hashCode()
        result = result * 31 + imageRes.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Step) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (imageRes != other.imageRes) return false
        return true
    }
}
