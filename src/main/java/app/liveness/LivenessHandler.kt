/*
 * Runs the liveness step. For each liveness mode switched on in SdkConfig, it looks for the
 * captured image in the ScanSession singleton, scales a bitmap, updates the validating status on
 * the main thread and starts an upload in the caller's scope. It then waits for every upload and
 * gives a pending location request up to two seconds. On the main thread it hands the location to
 * ScanCompletedCoroutine. Any exception is logged and routed to ScanErrorCoroutine instead.
 */
package app.liveness

import app.nfc.passport.ScanSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdk.utils.SdkConfig

class LivenessHandler(private val activity: SkipNfcLiveNessActivity) {

    suspend fun handleLivenessImage(scope: CoroutineScope) {
        try {

            // Collects the uploads started below. With both modes on it holds two, and with
            // neither it stays empty, so awaitAll returns at once.
            val jobs = mutableListOf<Deferred<*>>()
            val useActiveLiveness = SdkConfig.isActiveLiveNessEnabled
            if (useActiveLiveness) {
                activity.logger.error("Processing active liveNess image")
                val activeImage = ScanSession.getInstance().activeLivenessBytes
                if (activeImage != null) {
                    activity.logger.error(
                        "Active liveNess image size: ${activeImage.size}"
                    )
                    val bitmap = ActiveLivenessBitmapLoader(activity).load()
                    var bmp = activity.scaleBitmap(bitmap)
                    // The status update finishes on the main thread before the upload is started.
                    withContext(Dispatchers.Main) { ValidatingStatusUpdater(activity).update() }
                    // async starts the upload right away in the given scope, so the active and
                    // passive uploads can run at the same time; any failure surfaces at awaitAll.
                    jobs.add(
                        scope.async {
                            ActiveLivenessUploadCoroutine(
                                activity,
                                bmp,
                            ).execute()
                        }
                    )
                } else {
                    // A missing active image starts no upload. It only flags the session for
                    // reinitialization, and the flow still continues to completion.
                    activity.logger.error("Active liveNess image not found in Utility")
                    ScanSession.getInstance().shouldReinitialize = true

                }
            }

            if (SdkConfig.isPassiveLiveNessEnabled) {
                activity.logger.error("Processing passive liveNess image")
                val passiveBitmap = ScanSession.getInstance().livenessImageBitmap
                if (passiveBitmap == null) {
                    activity.logger.error("Passive liveNess image not found in Utility")
                    // A missing passive image likewise only sets a session flag and adds no job.
                    ScanSession.getInstance().passiveLivenessImageMissing = true
                } else {
                    val bitmap = PassiveLivenessDecoder(activity).decode()
                    var bmp = activity.scaleBitmap(bitmap)
                    withContext(Dispatchers.Main) { ValidatingStatusRefresher(activity).refresh() }
                    jobs.add(scope.async {
                        PassiveLivenessUpload(
                            activity,
                            bmp
                        ).run()
                    })
                }
            }
            activity.logger.error(
                "Waiting for ${jobs.size} liveness upload jobs to complete..."
            )
            // Suspends until every upload ends. If one threw, for example on the passive upload's
            // timeout, awaitAll rethrows and the catch block runs instead of completion.
            jobs.awaitAll()
            activity.logger.error("All liveness uploads completed")

            activity.logger.error("Checking for cached location data...")
            var locationData = activity.cachedData
            val maxWaitTime = 2000
            // Give a location request that is still running up to maxWaitTime ms to deliver
            if (locationData == null && activity.earlyLocationRequested) {
                activity.logger.error("Location request still in progress, waiting for completion...")
                var waited = 0
                // Polls every 100 ms, so with maxWaitTime 2000 there are at most 20 checks, about
                // 2 s. It stops early once data arrives or earlyLocationRequested turns false.
                while (locationData == null &&
                    waited < maxWaitTime &&
                    activity.earlyLocationRequested) {
                    kotlinx.coroutines.delay(100)
                    waited += 100
                    locationData = activity.cachedData
                }
            }

            // Without location data, coordinates 0.0 and 0.0 are passed on rather than the step
            // failing.
            val location = locationData ?: Triple(0.0, 0.0, "")
            activity.logger.error(
                "Using location data: lat=${location.first}, lng=${location.second}"
            )

            // A fixed 500 ms pause runs after the uploads and the location wait, before
            // verification is handed off.
            delay(500
            )
            activity.logger.error("File key processing delay completed, proceeding with verification")

            withContext(
                Dispatchers.Main) {
                ScanCompletedCoroutine(
                    activity,
                    location
                ).execute()
            }
        } catch (e: Exception) {
            // Reached from any Exception in the block above, including an upload failure rethrown
            // by awaitAll or an error from a status update.
            activity.logger.error("Error in handleLivenNessImage : $e")


            // The error handler runs on the main thread, as the completion handler does.
            withContext(
                Dispatchers.Main) {
                ScanErrorCoroutine(
                    activity
                ).execute()
            }
        }
    }


}
