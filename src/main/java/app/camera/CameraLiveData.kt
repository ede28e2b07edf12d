package app.camera

/** The scan screen's observable state is one object, [app.auth2.AppUiState]. */
typealias CameraLiveData = app.auth2.AppUiState
