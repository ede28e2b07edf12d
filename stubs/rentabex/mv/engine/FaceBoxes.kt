// Stand-in for the maker's native face engine (libengine.so), which cannot be had here: the face box
// its detector returns, in the frame's upright coordinates.
package rentabex.mv.engine

class FaceBoxes(
    @JvmField var left: Int,
    @JvmField var top: Int,
    @JvmField var right: Int,
    @JvmField var bottom: Int,
    @JvmField var confidence: Float = 0f
) {
    override fun toString() = "FaceBoxes(left=$left, top=$top, right=$right, bottom=$bottom, confidence=$confidence)"
}
