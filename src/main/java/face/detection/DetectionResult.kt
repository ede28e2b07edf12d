package face.detection

import androidx.databinding.BaseObservable
import rentabex.mv.engine.FaceBoxes

/**
 * Holds the result of a face detection operation.
 */
class DetectionResult : BaseObservable {

    var left = 0

    var top = 0

    var right = 0

    var bottom = 0

    /**
     * Live-score of the detected face.
     */
    var confidence = 0f

    /**
     * Time taken (ms) to compute the live-score.
     */
    var timeTaken = 0L

    /**
     * Confidence threshold.
     */
    var threshold = 0f

    /**
     * Indicates whether a face was found in the image.
     */
    var hasFace = false

    /** Degrees the frame the face was found in is turned from upright. */
    var orientation = 0

    /**
     * Default constructor for an empty result.
     */
    constructor()

    /**
     * Constructs a DetectionResult from face boxes and processing time.
     *
     * @param faceBoxes The detected face boxes.
     * @param timeTaken Time taken (ms) to compute the live-score.
     */
    constructor(faceBoxes: FaceBoxes, timeTaken: Long) {
        // Raw ids of the generated binding fields
        left = faceBoxes.left
        // Property ids follow the generated binding constants; changing a field's id here without
        // regenerating them would refresh the wrong view.
        notifyPropertyChanged(4)
        top = faceBoxes.top
        notifyPropertyChanged(9)
        right = faceBoxes.right
        notifyPropertyChanged(6)
        bottom = faceBoxes.bottom
        notifyPropertyChanged(1)
        confidence = faceBoxes.confidence
        notifyPropertyChanged(2)
        // timeTaken and the hasFace assignment share the single notification below; threshold is
        // never set here and stays 0.
        this.timeTaken = timeTaken
        hasFace = true
        notifyPropertyChanged(3)
    }

    /**
     * Returns a string representation of the detection result.
     */
    override fun toString(): String {
        // Debug text only; fields appear in declaration order with timeTaken labelled "time".
        return "DetectionResult(" +
                "left=$left, " +
                "top=$top, " +
                "right=$right, " +
                "bottom=$bottom, " +
                "confidence=$confidence, " +
                "time=$timeTaken, " +
                "threshold=$threshold, " +
                "hasFace=$hasFace" +
                ")"
    }
}
