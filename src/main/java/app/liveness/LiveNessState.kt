package app.liveness

/** The step a liveness capture is at: the face being checked, then the action asked for, then done. */
enum class LiveNessState {
    /**
     * The states are declared in the order a capture passes through them.
     */
    FACE_CHECK,
    ACTION,
    DONE
}
